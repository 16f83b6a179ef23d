/*
 * Hosts a hand-drawn signature editor: the user draws on a GestureDrawingView placed over the rect
 * given to newInstance, with undo and redo. Stroke width comes from a seek bar, colour from
 * ColorPickerActivity, and paint style from two buttons. The drawing view reports each step
 * through onStepChanged, which enables undo, redo and save. Saving writes the drawing as a PNG
 * into the Signature folder with SaveTask and, once the file exists, adds a UriMark for it through
 * the editor callback. LoadSignaturesTask scans that same folder into historyAdapter, which is
 * shown in a grid popup where an entry can be reloaded into the drawing view or deleted from disk.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.BaseChildClickAdapter;
import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.PhotoGestureAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.provider.ShadowEffect;
import com.lordavia.watermark.provider.ThumbResource;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.widget.GestureDrawingView;
import com.lordavia.watermark.widget.GridSpacingDecoration;
import com.lordavia.watermark.widget.StrokeCircleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 手绘签名编辑
 * <p/>
 * 图片保存到应用文件目录下的 Signature 文件夹
 */
public class GestureDrawingFragment extends BaseWatermarkFragment implements View.OnClickListener, GestureDrawingView.OnStepChangeListener {
    private GestureDrawingView drawingView;
    private View saveButton;
    private View undoButton;
    private View redoButton;
    private View drawerButton;
    private SeekBar strokeSeekBar;
    private StrokeCircleView strokeCircle;
    private View controllerView;
    /**
     * Set only while the history popup is built and showing; the dismiss listener clears it, and
     * the delete handler checks it before use.
     */
    private RecyclerView historyList;
    private PhotoGestureAdapter historyAdapter;
    private View historyContainer;
    /**
     * Number of grid columns; it also divides the popup width into cell widths and sets the grid's
     * horizontal spacing.
     */
    private int spanCount = 3;
    /**
     * Non-null only while the history popup is open.
     */
    private PopupWindow historyPopup = null;
    private View colorButton;
    private View neonPaintButton;
    private View normalPaintButton;
    /**
     * Starts false. The first toggleDrawer call pushes the controller's parent down by the
     * controller's height and sets this to true; the next call slides it back and sets it to
     * false.
     */
    private boolean drawerOpen = false;
    private Rect rect;
    private String lastImagePath;

    public static Fragment newInstance(Rect rect) {
        Fragment fragment = new GestureDrawingFragment();
        Bundle args = new Bundle();
        args.putParcelable("_rect", rect);
        fragment.setArguments(args);
        return fragment;
    }

    private void showPopup(View contentView) {
        // The popup is focusable, as wide as the screen less a 20 dp margin on each side, and
        // centred on the drawing view's parent.
        int width = computeItemWidth();
        historyPopup = new PopupWindow(contentView, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        historyPopup.setOutsideTouchable(true);
        historyPopup.setBackgroundDrawable((NinePatchDrawable) ResourcesCompat.getDrawable(getResources(),
                R.drawable.material_shadow_z3, getContext().getTheme()));
        historyPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // Clearing both references on dismiss lets the adapter listeners tell whether the popup is
        // still up.
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                historyPopup = null;
                historyList = null;
            }
        });
        historyPopup.showAtLocation((View) drawingView.getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * 删除文件
     */
    private void deleteFile(String url) {
        Uri uri = Uri.parse(url);
        File file = new File(uri.getPath());
        file.delete();
    }

    private void applyUriMark(String uri) {
        UriMark mark = new UriMark();
        mark.setUri(uri);
        // The mark is offset to the top-left corner of the rect that the drawing view reports for
        // its gestures.
        RectF r = drawingView.getGestureRect();
        mark.setOffsetX(r.left);
        mark.setOffsetY(r.top);
        if (getEditorCallback() != null) {
            getEditorCallback().addMark(mark);
        }
    }

    private void setStrokeSize(int size) {
        // Progress maps to width by adding 10, so the seek bar's 0 to 65 range gives strokes of 10
        // to 75.
        strokeCircle.setSize(size + 10);
        drawingView.setStrokeWidth(size + 10);
    }

    private void setupLayoutParams() {
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;
            drawingView.setLayoutParams(lp);
        }
    }

    private void initHistoryAdapter() {
        // Each grid cell is a third of the popup width, matching the popup's three columns.
        int width = computeItemWidth() / spanCount;
        historyAdapter = new PhotoGestureAdapter(getContext(), width);
        historyAdapter.setExportMode(1);
        historyAdapter.setOnChildClickListener(new BaseChildClickAdapter.ChildClickListener() {
            @Override
            public void onChildClick(View child) {
                if (historyList != null) {
                    // The clicked child sits inside the item view, so its parent gives the adapter
                    // position. The entry is removed from the list before its file is deleted.
                    int position = historyList.getChildAdapterPosition((View) child.getParent());
                    ThumbResource thumb = historyAdapter.getItem(position);
                    historyAdapter.removeItem(position);
                    historyAdapter.notifyItemRemoved(position);
                    deleteFile(thumb.getName());
                    if (thumb.getName().equals(lastImagePath)) {
                        lastImagePath = null;
                    }
                    // Once the last entry is gone, the popup closes and the history button is
                    // hidden, just as after a scan that found nothing.
                    if (historyAdapter.getItemCount() == 0) {
                        if (historyPopup != null) {
                            historyPopup.dismiss();
                        }
                        historyContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onItemClick(View view, int position) {
                // The position argument is replaced by the one the grid reports for the clicked
                // view, which needs historyList, set while the popup is showing.
                position = historyList.getChildAdapterPosition(view);
                ThumbResource thumb = historyAdapter.getItem(position);
                lastImagePath = thumb.getName();
                Uri uri = Uri.parse(thumb.getName());
                String realPath = uri.getPath();
                // The stored URI is turned back into a file path and decoded at full size before
                // it replaces the drawing view's bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(realPath);
                drawingView.setBitmap(bitmap);
                if (historyPopup != null) {
                    historyPopup.dismiss();
                }
            }
        });
    }

    private void initSeekBar() {
        int max = 65;
        strokeSeekBar.setMax(65);

        // Worked start value: 65 times 0.2 is 13.0, truncated to 13, so the seek bar starts at 13
        // and the stroke at 23.
        float defaultVal = 0.2F;
        int val = (int) (max * defaultVal);
        strokeSeekBar.setProgress(val);
        strokeCircle.setSize(val + 10);
        drawingView.setStrokeWidth(val + 10);
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the stroke; changes to progress made in code are ignored
                // here.
                if (fromUser) {
                    setStrokeSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview circle is visible only while the thumb is being dragged.
                showStrokeCircle();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideStrokeCircle();
            }
        });
    }

    private void showStrokeCircle() {
        strokeCircle.setVisibility(View.VISIBLE);
    }

    private void hideStrokeCircle() {
        strokeCircle.setVisibility(View.INVISIBLE);
    }

    private void loadHistory() {
        LoadSignaturesTask task = new LoadSignaturesTask(GestureDrawingFragment.this);
        TaskUtils.executeTask(task);
    }

    /**
     * Holds the fragment weakly so a pending scan does not keep a closed fragment alive. Results
     * are dropped once the fragment is no longer added. The app context is taken when the task is
     * made, because the fragment may be detached before the scan runs.
     */
    private static class LoadSignaturesTask extends AsyncTask {
        WeakReference<GestureDrawingFragment> fragmentRef;
        Context context;

        LoadSignaturesTask(GestureDrawingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            // getContext is read here on the calling thread, so the fragment must still be
            // attached when the task is created.
            this.context = fragment.getContext().getApplicationContext();
        }

        protected List<ThumbResource> loadInBackground(Object[] params) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return null;
            }
            // The scan runs on the background thread, using the application context taken at
            // construction.
            return fragmentRef.get().scanSignatureFiles(context);
        }

        protected void onLoaded(List<ThumbResource> files) {
            super.onPostExecute(files);
            // If the scan returned null, the fragment reference was already cleared, so this check
            // returns before files is used.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }
            fragmentRef.get().historyAdapter.setItems(files);
            // The history button shows only when the folder held at least one file.
            fragmentRef.get().historyContainer.setVisibility(files.size() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Casts the result back to the list that loadInBackground returned.
            onLoaded((List<ThumbResource>) o);
        }
    }

    private List<ThumbResource> scanSignatureFiles(Context context) {
        List<ThumbResource> files = new ArrayList<>();
        // Reads the same Signature folder that SaveTask writes to; a missing folder yields an
        // empty list.
        File path = new File(context.getFilesDir(), "Signature");
        if (path.exists()) {
            for (File file : path.listFiles()) {
                ThumbResource thumb = new ThumbResource();
                thumb.setName("file://" + file.getPath());
                thumb.setTimestamp(file.lastModified());
                files.add(thumb);
            }
        }

        return files;
    }

    private int computeItemWidth() {
        // Example: on a 1080 px wide screen where dpToPx turns 20 dp into 60 px, this gives 1080 -
        // 60 * 2 = 960 px, so each of the three cells is 320 px.
        return DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 20.0F) * 2;
    }

    private void showHistoryList() {
        // A new content view and grid are built each time the popup opens and bound to the shared
        // historyAdapter, so the list keeps its items between popups.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_drawings, null);
        historyList = (RecyclerView) contentView.findViewById(R.id.list1);
        GridLayoutManager lm = new GridLayoutManager(getContext(), spanCount);
        historyList.setLayoutManager(lm);
        // Horizontal spacing is 6 / (spanCount - 1) in integer arithmetic, which is 3 for three
        // columns; spanCount must stay above 1 or this divides by zero.
        historyList.addItemDecoration(GridSpacingDecoration.builder().setVerticalSpacing(4).setHorizontalSpacing(6 / (spanCount - 1)).setIncludeEdge(false).build());
        historyList.setAdapter(historyAdapter);
        showPopup(contentView);
    }

    /**
     * 切换编辑抽屉状态
     */
    private void toggleDrawer() {
        // Opening slides the controller's parent back to 0; closing pushes it down by the
        // controller's measured height. The arrow flips through scaleY -1. drawerOpen changes on
        // the tap, so a tap within the 200 ms animation turns it back.
        float offset = drawerOpen ? 0 : controllerView.getMeasuredHeight();
        ((View) controllerView.getParent()).animate()
                .translationY(offset)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // drawerButton is cast to a ViewGroup whose first child is the arrow that flips.
        ViewGroup drawer = (ViewGroup) drawerButton;
        View arrow = drawer.getChildAt(0);
        arrow.animate()
                .scaleY(drawerOpen ? 1.0F : -1.0F)
                .setDuration(200)
                .start();
        drawerOpen = !drawerOpen;
    }

    private void openColorPicker() {
        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
        // The picker starts from the colour button's current background colour, or from black if
        // the background is not a plain colour.
        intent.putExtra("_color", (colorButton.getBackground() instanceof ColorDrawable) ? ((ColorDrawable) colorButton.getBackground()).getColor() : Color.BLACK);
        intent.putExtra("_caller", "GestureDrawingFragment");
        // Started from the activity with request code 6, so the result arrives at the activity
        // rather than at this fragment; setStrokeColor applies a chosen colour.
        getActivity().startActivityForResult(intent, 6);
    }

    /**
     * step is the index of the current step among totalCount. Example with totalCount 3: step 2
     * disables only redo, step 1 enables all three buttons, and step -1 enables only redo. Save is
     * enabled exactly when some step is applied, and onBackPressed uses that to decide whether to
     * ask for confirmation.
     */
    @Override
    public void onStepChanged(int step, int totalCount) {
        if (totalCount == 0) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            if (step >= 0) {
                if (step == totalCount - 1) {
                    redoButton.setEnabled(false);
                } else {
                    redoButton.setEnabled(true);
                }
                undoButton.setEnabled(true);
                saveButton.setEnabled(true);
            } else {
                redoButton.setEnabled(true);
                undoButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        rect = getArguments().getParcelable("_rect");
        TextView title = (TextView) findView(R.id.action_title);
        title.setText(R.string.drawing);
        findView(R.id.action_cancel).setOnClickListener(this);
        controllerView = findView(R.id.view_controller);
        drawerButton = findView(R.id.btn_drawer);
        drawerButton.setOnClickListener(this);
        historyContainer = findView(R.id.action_history);
        historyContainer.setOnClickListener(this);
        saveButton = findView(R.id.action_save);
        saveButton.setOnClickListener(this);
        redoButton = findView(R.id.btn_redo);
        undoButton = findView(R.id.btn_undo);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        drawingView = (GestureDrawingView) findView(R.id.drawingView1);
        drawingView.setStepChangeListener(this);
        colorButton = findView(R.id.btn_colors);
        colorButton.setOnClickListener(this);
        neonPaintButton = findView(R.id.btn_paint_neon);
        normalPaintButton = findView(R.id.btn_paint_normal);
        neonPaintButton.setOnClickListener(this);
        normalPaintButton.setOnClickListener(this);
        // Undo, redo and save stay disabled until the drawing view reports a step.
        saveButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);
        strokeSeekBar = (SeekBar) findView(R.id.seek_stroke_size);
        strokeCircle = (StrokeCircleView) findView(R.id.stroke_view);

        // The adapter must exist before loadHistory runs, because the load result is written into
        // it.
        initHistoryAdapter();
        initSeekBar();

        setupLayoutParams();
        loadHistory();

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "绘制");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_getsture_drawing;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    public void setStrokeColor(int color) {
        drawingView.setStrokeColor(color);
        // Painting the colour button keeps it in step with the stroke, and openColorPicker reads
        // it back as the picker's starting colour.
        colorButton.setBackgroundColor(color);
    }

    @Override
    public boolean onBackPressed() {
        // With an applied drawing, this shows a confirmation dialog and returns false, finishing
        // editing only if the user confirms; otherwise it returns true at once.
        if (saveButton.isEnabled()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.sure_to_exit_design)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getEditorHost().finishEditing();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_redo) {
            drawingView.redo();
        } else if (v.getId() == R.id.btn_undo) {
            drawingView.undo();
        } else if (v.getId() == R.id.action_cancel) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.action_save) {
            // A new drawing is saved and marked asynchronously. With no new drawing, a previously
            // loaded history file is marked directly without writing a new one.
            if (drawingView.hasDrawing()) {
                SaveTask task = new SaveTask(getContext(), drawingView.getBitmap(), "Signature", GestureDrawingFragment.this);
                TaskUtils.executeTask(task);
            } else {
            	if (!TextUtils.isEmpty(lastImagePath)) {
                    applyUriMark(lastImagePath);
                }
            }
        } else if (v.getId() == R.id.action_history) {
            showHistoryList();
        } else if (v.getId() == R.id.btn_colors) {
            openColorPicker();
        } else if (v.getId() == R.id.btn_paint_neon) {
            drawingView.setStrokeStyle(ShadowEffect.STYLE_BLUR);
        } else if (v.getId() == R.id.btn_paint_normal) {
            drawingView.setStrokeStyle(ShadowEffect.STYLE_NONE);
        } else if (v.getId() == R.id.btn_drawer) {
            toggleDrawer();
        }
    }

    private static class SaveTask extends BitmapSaveTask {
        WeakReference<GestureDrawingFragment> fragmentRef;

        /**
         * This constructor leaves fragmentRef null, so onSaved never adds a mark for tasks made
         * with it.
         */
        public SaveTask(Context context, Bitmap bitmap, String folderName) {
            super(context, bitmap, folderName);
        }

        SaveTask(Context context, Bitmap bitmap, String folderName, GestureDrawingFragment fragment) {
            this(context, bitmap, folderName);
            fragmentRef = new WeakReference<>(fragment);
        }

        protected void onSaved(File file) {
            super.onPostExecute(file);
            // A null file means saving failed; nothing is marked then, nor when the fragment is
            // gone or detached.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAdded() || file == null) {
                return;
            }
            fragmentRef.get().applyUriMark("file://" + file.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(File file) {
            onSaved(file);
        }
    }
}
