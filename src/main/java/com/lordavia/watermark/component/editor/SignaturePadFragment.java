/*
 * Lets the user draw signatures, keep them as image files and place one on the photo as a
 * watermark. A grid lists the saved files, which LoadSignaturesTask reads. A null first cell opens
 * the drawing pad, and tapping any other cell opens the same pad area in preview mode. The pad
 * area has two modes, held in mode. In drawing mode, Save hands the transparent stroke bitmap to
 * SignatureSaveTask. In preview mode, colours tint the shown bitmap, and Add watermark either
 * reuses the selected file or first saves the tinted copy through SignatureMarkTask. Marks reach
 * the editor through getEditorCallback().addMark.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.BaseChildClickAdapter.ChildClickListener;
import com.lordavia.common.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.PhotoGestureAdapter;
import com.lordavia.watermark.cache.ViewVisibilityAnimator;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.provider.ThumbResource;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.util.AppLogger;
import com.lordavia.watermark.util.BitmapUtils;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.FileUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.util.ToastUtils;
import com.lordavia.watermark.widget.GridSpacingDecoration;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SignaturePadFragment extends BaseWatermarkFragment implements View.OnClickListener {
    private View padGroup;
    private RecyclerView recyclerView;
    /**
     * Column count of the grid. initViews divides the screen width by it for the cell size and
     * divides 6 by one less than it for the horizontal spacing, so it must stay above 1.
     */
    private int spanCount = 3;
    private SignaturePad signaturePad;
    private View saveButton;
    private View addWatermarkButton;
    private View textColorButton;

    private ImageView preview; //预览
    private View cleanButton;
    private PhotoGestureAdapter adapter;
    /**
     *  0 : 编辑模式
     *  1 : 预览模式
     */
    private int mode = 0;
    /**
     * 颜色修改次数
     */
    private int colorChangeCount = 0;
    /**
     * Adapter position of the signature shown in preview. 0 means none, since position 0 is the
     * new-signature cell.
     */
    private int selectedPosition = 0;
    /**
     * Last colour set on the pad in drawing mode; the colour picker opens with it while drawing.
     */
    private int penColor = Color.BLACK;

    /**
     * Saves a freshly drawn signature through BitmapSaveTask and, back on the main thread, closes
     * the pad and appends the new file to the grid. The fragment is held weakly, and onPostExecute
     * does nothing more once it has been collected or detached.
     */
    private static class SignatureSaveTask extends BitmapSaveTask {

        WeakReference<SignaturePadFragment> owner;

        /**
         * Leaves owner null, so onPostExecute stops after the base class's work.
         */
        SignatureSaveTask(Context context, Bitmap bitmap, String folderName) {
            super(context, bitmap, folderName);
        }

        SignatureSaveTask(SignaturePadFragment owner, Context context, Bitmap bitmap, String folderName) {
            this(context, bitmap, folderName);
            this.owner = new WeakReference<SignaturePadFragment>(owner);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            if (owner == null || owner.get() == null) {
                return;
            }
            SignaturePadFragment signaturePadFragment = owner.get();
            if (!signaturePadFragment.isAdded()) {
                return;
            }
            // The pad is closed even when saving failed, as long as the fragment is still added.
            signaturePadFragment.hidePad();

            if (file == null) {
                return;
            }
            // 更新列表
            ThumbResource item = new ThumbResource();
            item.setName("file://" + file.getPath());
            // The file's modification time goes into the timestamp, as in loadSavedSignatures, so
            // saved and loaded items carry the same kind of value.
            item.setTimestamp(file.lastModified());
            signaturePadFragment.adapter.addItem(item);
            // The item is appended at the end, so the inserted index is the new count minus one.
            signaturePadFragment.adapter.notifyItemInserted(signaturePadFragment.adapter.getItemCount() - 1);
        }
    }

    /**
     * Saves a tinted preview bitmap and sends the saved file to the editor as a mark of type 1,
     * the same type used when an unchanged saved signature is added directly. It does not add the
     * file to the grid.
     */
    private static class SignatureMarkTask extends BitmapSaveTask {

        WeakReference<SignaturePadFragment> owner;

        SignatureMarkTask(Context context, Bitmap bitmap, String folderName) {
            super(context, bitmap, folderName);
        }

        SignatureMarkTask(SignaturePadFragment owner, Context context, Bitmap bitmap, String folderName) {
            this(context, bitmap, folderName);
            this.owner = new WeakReference<SignaturePadFragment>(owner);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            if (owner == null || owner.get() == null) {
                return;
            }
            SignaturePadFragment signaturePadFragment = owner.get();
            if (!signaturePadFragment.isAdded()) {
                return;
            }
            if (file == null) {
                return;
            }

            // The preview is cleared only after a successful save; on failure the tinted image
            // stays on screen.
            signaturePadFragment.preview.setImageBitmap(null);
            UriMark mark = new UriMark();
            mark.setUri("file://" + file.getPath());
            mark.setType(1);
            if (signaturePadFragment.getEditorCallback() != null){
                signaturePadFragment.getEditorCallback().addMark(mark);
            }
        }
    }

    /**
     * Reads the saved signature files off the main thread; the fragment is held weakly so the task
     * does not keep it alive. The app context is taken when the task is made, because the fragment
     * may be detached before the files are read.
     */
    private static class LoadSignaturesTask extends AsyncTask<Object, Boolean, List<ThumbResource>> {
        WeakReference<SignaturePadFragment> owner;
        Context context;

        LoadSignaturesTask(SignaturePadFragment signaturePadFragment) {
            owner = new WeakReference<SignaturePadFragment>(signaturePadFragment);
            context = signaturePadFragment.getContext().getApplicationContext();
        }

        @Override
        protected List<ThumbResource> doInBackground(Object[] params) {
            if (owner == null || owner.get() == null) {
                return null;
            }
            // loadSavedSignatures runs here on the worker thread and uses only the passed
            // application context, never the fragment's views.
            return owner.get().loadSavedSignatures(context);
        }

        @Override
        protected void onPostExecute(List<ThumbResource> thumbResources) {
            super.onPostExecute(thumbResources);
            if (owner == null || owner.get() == null) {
                return;
            }
            // showSignatures itself checks isAdded and ignores a null list.
            owner.get().showSignatures(thumbResources);
        }
    }

    /**
     * setMode(1) blanks the preview first, so the previous signature is not shown while Picasso
     * loads the new URI.
     */
    private void showPreview(String uri) {
        setMode(1);
        AppLogger.info(uri);
        Picasso.with(getContext()).load(uri).into(preview);
    }

    /**
     * Replaces the whole grid with the loaded files and then puts the null placeholder at position
     * 0. The item click handler treats that position as the request to draw a new signature.
     */
    private void showSignatures(List<ThumbResource> list) {
        if (!isAdded()) {
            return;
        }
        if (list == null) {
            return;
        }
        adapter.setItems(list);
        adapter.addItem(0, null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies a saved signature, under the same file name, into a Signature folder in the shared
     * Pictures directory, then runs scanSavedImage on the copy and shows a toast. If the folder
     * cannot be made it returns silently; a failed copy is only printed, with no toast.
     */
    private void exportToPictures(File fileToExport) {
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appPictureFolder = new File(pictureFolder, "Signature");
        if (!FileUtils.ensureDirectory(appPictureFolder)) {
            return;
        }
        File exportedFile = new File(appPictureFolder, fileToExport.getName());
        try {
            FileUtils.copyFile(fileToExport, exportedFile);
            scanSavedImage(exportedFile);
            ToastUtils.showToast(getContext(), getString(R.string.export_to_picture), Toast.LENGTH_LONG);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void deleteFile(String deleteUri) {
        Uri uri = Uri.parse(deleteUri);
        File file = new File(uri.getPath());
        file.delete();
    }

    /**
     * Switches the pad area between drawing (0) and preview (any other value). It swaps which of
     * the pad and the preview image is shown, and which buttons are offered: Save and Clean while
     * drawing, Add watermark while previewing. Entering drawing mode wipes any strokes, entering
     * preview clears the old image, and either way the pad group is animated into view.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) { //手写模式
            signaturePad.clear();
            signaturePad.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);

            saveButton.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.VISIBLE);
            addWatermarkButton.setVisibility(View.GONE);
        } else {
            signaturePad.setVisibility(View.GONE);
            preview.setImageBitmap(null);
            preview.setVisibility(View.VISIBLE);

            saveButton.setVisibility(View.GONE);
            cleanButton.setVisibility(View.GONE);
            addWatermarkButton.setVisibility(View.VISIBLE);
        }
        new ViewVisibilityAnimator(padGroup, true, 2).animate();
    }

    public static Fragment newInstance() {
        return new SignaturePadFragment();
    }

    /**
     * Runs LoadSignaturesTask, which reads the folder off the main thread and hands the list to
     * showSignatures.
     */
    private void loadSignatures() {
        TaskUtils.executeTask(new LoadSignaturesTask(this));
    }

    private List<ThumbResource> loadSavedSignatures(Context context) {
        List<ThumbResource> results = new ArrayList<ThumbResource>();
        File savedSignatureFolder = new File(context.getFilesDir(), "Signature2");
        if (savedSignatureFolder.exists()) {
            for (File sign : savedSignatureFolder.listFiles()) {
                ThumbResource item = new ThumbResource();
                item.setName("file://" + sign.getPath());
                item.setTimestamp(sign.lastModified());
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Only animates the pad group out; mode and the pad's strokes are left as they are.
     */
    private void hidePad() {
        new ViewVisibilityAnimator(padGroup, false, 2).animate();
    }
    /**
     * Opening the pad always starts a blank drawing, since setMode(0) clears it.
     */
    private void showPad() {
        setMode(0);
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.signature);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        findView(R.id.action_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePad();
            }
        });
        padGroup = findView(R.id.view_pad_group);
        signaturePad = (SignaturePad) findView(R.id.signature_pad);
        preview = (ImageView) findView(R.id.signature_preview);
        cleanButton = findView(R.id.btn_clean);
        addWatermarkButton = findView(R.id.btn_add_watermark);

        saveButton = findView(R.id.btn_save);
        // With spanCount 3 each cell is a third of the screen width, and the spacing 6 /
        // (spanCount - 1) works out to 3.
        int size = DisplayUtils.getScreenWidth() / spanCount;
        this.adapter = new PhotoGestureAdapter(getContext(), size);
        recyclerView = (RecyclerView) findView(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.addItemDecoration(GridSpacingDecoration.builder().setVerticalSpacing(6).setHorizontalSpacing(6 / (spanCount - 1)).setIncludeEdge(false).build());
        recyclerView.setAdapter(adapter);
        adapter.setOnChildClickListener(new ChildClickListener() {
            @Override
            public void onChildClick(View view) {
                //删除或导出签名
                if (recyclerView == null) {
                    return;
                }
                // The delete and export icons sit inside an item view, so the position is taken
                // from their parent.
                int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                ThumbResource item = adapter.getItem(position);
                if (view.getId() == R.id.img_delete) {
                    // The item is removed from the grid before its file is deleted, using the item
                    // read above.
                    adapter.removeItem(position);
                    adapter.notifyItemRemoved(position);
                    deleteFile(item.getName());
                } else if (view.getId() == R.id.img_export) {
                    Uri uri = Uri.parse(item.getName());
                    exportToPictures(new File(uri.getPath()));
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the null placeholder cell, so it opens a blank pad instead of a
                // preview.
                if (position == 0) {
                    showPad();
                    return;
                }
                // 网格项点击事件
                if (getEditorCallback() != null) {
                    // The position is read again from the clicked view and kept in
                    // selectedPosition for the Add watermark button.
                    position = recyclerView.getChildAdapterPosition(view);
                    selectedPosition = position;
                    ThumbResource item = adapter.getItem(position);
                    showPreview(item.getName());
                }
            }
        });


        findView(R.id.btn_clean).setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        findView(R.id.btn_add_watermark).setOnClickListener(this);
        textColorButton = findView(R.id.img_text_color);
        textColorButton.setOnClickListener(this);
        // Loading starts only after the adapter is attached, since showSignatures fills that
        // adapter.
        loadSignatures();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "签字设计");
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    /**
     * Applies a chosen colour. While drawing, it sets the pen and remembers the colour in
     * penColor. In preview, it replaces the shown bitmap with a tinted copy and counts the change,
     * which makes Add watermark save that copy instead of reusing the stored file. The colour
     * button's background is set in both modes, and onClick reads it back as the picker's starting
     * colour in preview.
     */
    public void applyPenColor(int color) {
        if (mode == 0) {
            signaturePad.setPenColor(color);
            penColor = color;
        } else if (preview.getDrawable() != null && preview.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            bitmap = BitmapUtils.tintBitmap(bitmap, color);
            colorChangeCount++;
            preview.setImageBitmap(bitmap);
        }
        textColorButton.setBackgroundColor(color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signature_pad;
    }

    /**
     * 如果按钮已经隐藏，则直接返回true
     */
    @Override
    public boolean onBackPressed() {
        if (padGroup.getVisibility() == View.VISIBLE) {
            hidePad();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_text_color) { // 选择颜色
            // The picker is started from the host activity with request code 9, so its result goes
            // to the activity's onActivityResult rather than to this fragment. The _caller extra
            // carries this fragment's name.
            Intent intent = new Intent(getContext(), ColorPickerActivity.class);
            intent.putExtra("_caller", "SignaturePadFragment");
            // Drawing mode opens the picker on penColor. Preview mode opens it on the colour
            // button's background, and falls back to black when that background is not a plain
            // colour.
            int color = Color.BLACK;
            if (mode == 0) {
                color = penColor;
            } else {
                if (v.getBackground() != null && v.getBackground() instanceof ColorDrawable) {
                    color = ((ColorDrawable) v.getBackground()).getColor();
                }
            }
            intent.putExtra("_color", color);
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 9);
            }
        } else if (v.getId() == R.id.btn_clean) { // 清除笔迹
            signaturePad.clear();
            return;
        } else if (v.getId() == R.id.btn_add_watermark) { // 添加水印
            // Add watermark works only in preview mode and only with an image loaded.
            if (mode != 1) {
                return;
            }
            if (preview.getDrawable() == null) {
                return;
            }
            // 没有修改过相当于是预览模式，直接做为水印
            if (colorChangeCount <= 0) {
                // Positions above 0 and inside the list are real saved files, so the stored URI is
                // passed on as a type-1 mark without saving anything.
                if (selectedPosition > 0 && selectedPosition < adapter.getItemCount()) {
                    ThumbResource item = adapter.getItem(selectedPosition);
                    UriMark mark = new UriMark();
                    mark.setType(1);
                    mark.setUri(item.getName());
                    if (getEditorCallback() != null){
                        getEditorCallback().addMark(mark);
                    }
                    // Cleared so a repeated press needs a new selection before it adds another
                    // mark.
                    selectedPosition = 0;
                }
            } else { // 保存修改后的签名再作为水印
                // The tinted bitmap on screen is written into Signature2, and SignatureMarkTask
                // sends it as a mark once the file exists.
                Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
                TaskUtils.executeTask(new SignatureMarkTask(this, getContext(), bitmap, "Signature2"));

            }
        } else if (v.getId() == R.id.btn_save) { // 保存签字
            if (mode != 0) {
                return;
            }
            // The bitmap has a transparent background, so only the strokes show when it is placed
            // as a watermark.
            Bitmap bitmap = signaturePad.getTransparentSignatureBitmap();
            if (bitmap == null) {
                return;
            }
            TaskUtils.executeTask(new SignatureSaveTask(this, getContext(), bitmap, "Signature2"));
        }
    }

}
