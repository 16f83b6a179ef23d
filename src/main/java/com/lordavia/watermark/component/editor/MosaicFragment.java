/*
 * Lets the user smear a mosaic effect over the cropped area of the editor's image and hand the
 * result back to the editor. The crop rectangle arrives in the arguments and sizes and positions
 * the MosaicView in initViews. Once the editor reports it is ready, the canvas bitmap is scaled to
 * that rectangle and becomes the source for the pixelate and blur effects. Picking an item in the
 * horizontal list builds a tile bitmap (pixelated, blurred or a repeated asset pattern) and gives
 * it to the MosaicView. The MosaicView reports each smear step back, which enables or disables
 * undo, redo and save, and saving passes its mosaic bitmap to the editor callback.
 */
package com.lordavia.watermark.component.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.MosaicAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.component.EditorCallback;
import com.lordavia.watermark.widget.MosaicView;
import com.lordavia.watermark.widget.StrokeCircleView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.PixelationFilter;
import jp.wasabeef.blurry.Blur;
import jp.wasabeef.blurry.BlurFactor;

public class MosaicFragment extends BaseWatermarkFragment implements View.OnClickListener, MosaicView.SmearListener {
    private RecyclerView list;
    private MosaicAdapter adapter;

    private EditorCallback editorCallback;
    private View controllerView;
    private View drawerButton;
    private boolean expanded = false;
    private MosaicView mosaicView;
    private View undoButton;
    private View redoButton;
    private View saveButton;
    private View originalButton;

    /**
     * Canvas bitmap scaled to the crop size. It is null until onEditorReady, and while it is null
     * selectMosaic only marks the selection.
     */
    private Bitmap sourceBitmap;

    /**
     * Built lazily by getBlurFactor and getGpuImage and then reused, so both keep the size of the
     * first sourceBitmap they saw.
     */
    private BlurFactor blurFactor;
    private GPUImage gpuImage;
    private View controllerContainer;
    private SeekBar strokeSeekBar;
    private StrokeCircleView strokeCircle;
    private Rect cropRect;

    /**
     * Builds a tile as big as the crop rectangle by repeating a pattern image from the app assets
     * across it. Returns null when the asset cannot be opened, and needs cropRect from initViews.
     */
    private Bitmap loadTile(String src) {
        InputStream input = null;
        try {
            input = getContext().getAssets().open(src);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (input == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, new BitmapFactory.Options());
        try {
            input.close();
        } catch (IOException e) {
        }

        int tileWidth = cropRect.width();
        int tileHeight = cropRect.height();

        // repeat the asset pattern over the whole crop area
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        Bitmap tileBitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tileBitmap);
        canvas.drawRect(0, 0, tileWidth, tileHeight, paint);
        return tileBitmap;
    }

    /**
     * The crop rectangle travels in the arguments under "_rect" and is read back in initViews,
     * where its left and top become the mosaic view's margins.
     */
    public static Fragment newInstance(Rect cropRect) {
        Fragment fragment = new MosaicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("_rect", cropRect);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Seek bar progress is offset by 25 so the brush never drops below 25. With the bar's maximum
     * of 75 the size runs from 25 to 100, and the preview circle and the mosaic brush get the same
     * value.
     */
    private void setBrushSize(int value) {
        int size = 25 + value;
        strokeCircle.setSize(size);
        mosaicView.setSize(size);
    }

    /**
     * Index 0 pixelates the source and passes it as tile type 1, and index 1 blurs it and passes
     * type 0. Every later index loads an asset pattern numbered one below it, so index 2 reads
     * mosaic/mosaic1.png and is passed as type 2.
     */
    private void selectMosaic(int index) {
        adapter.setSelectedIndex(index);
        if (sourceBitmap == null) {
            return;
        }

        if (index == 0) {
            GPUImage gpuImage = getGpuImage();
            mosaicView.setTile(1, gpuImage.getBitmapWithFilterApplied(sourceBitmap));
        } else if (index == 1) {
            BlurFactor factor = getBlurFactor();
            Bitmap newBitmap = Blur.of(getContext(), sourceBitmap, factor);
            mosaicView.setTile(0, newBitmap);
        } else {
            Bitmap tile = loadTile("mosaic/mosaic" + (index - 1) + ".png");
            mosaicView.setTile(index, tile);
        }
    }

    private void showStrokeView() {
        strokeCircle.setVisibility(View.VISIBLE);
    }

    private void hideStrokeView() {
        strokeCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the bar at the middle: (int) (75 * 0.5F) is 37, giving a brush size of 62. Only user
     * drags resize the brush, and the preview circle is shown just while the thumb is held.
     */
    private void initStrokeSeekBar() {
        strokeSeekBar.setMax(75);

        int defaultValue = (int) (75 * 0.5F);
        strokeSeekBar.setProgress(defaultValue);

        strokeCircle.setSize(25 + defaultValue);
        mosaicView.setSize(25 + defaultValue);

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setBrushSize(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showStrokeView();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideStrokeView();
            }
        });
    }

    /**
     * Blur settings take the source size on the first call, with radius 40 and sampling 1.
     */
    private BlurFactor getBlurFactor() {
        if (blurFactor == null) {
            blurFactor = new BlurFactor();
            blurFactor.width = sourceBitmap.getWidth();
            blurFactor.height = sourceBitmap.getHeight();
            blurFactor.radius = 40;
            blurFactor.sampling = 1;
        }

        return blurFactor;
    }

    /**
     * The pixelation filter gets the source width and height when first built, and later calls
     * reuse the same GPUImage and filter.
     */
    private GPUImage getGpuImage() {
        if (gpuImage == null) {
            gpuImage = new GPUImage(getContext());
            PixelationFilter filter = new PixelationFilter();
            filter.setImageSize(new float[]{sourceBitmap.getWidth(), sourceBitmap.getHeight()});
            gpuImage.setFilter(filter);
        }

        return gpuImage;
    }


    /**
     * When expanded, the controller's parent slides back to 0; otherwise it slides down by the
     * controller's measured height. The drawer icon is mirrored with scaleY -1 over the same 200
     * ms. expanded flips only when the icon animation ends, so a tap during the animation still
     * sees the old state.
     */
    private void toggleDrawer() {
        float endY = expanded ? 0 : controllerView.getMeasuredHeight();
        ((View)controllerView.getParent()).animate().translationY(endY).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        ((ViewGroup) drawerButton).getChildAt(0).animate().scaleY(expanded ? 1 : -1).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = !expanded;
            }
        }).start();
    }

    /**
     * Does nothing when nothing has been smeared. Otherwise the editor callback, if attached,
     * receives the view's mosaic bitmap.
     */
    private void saveMosaic() {
        if (mosaicView.hasMosaic()) {
            final Bitmap result = mosaicView.getMosaicBitmap();
            if (getEditorCallback() != null){
                getEditorCallback().applyBitmap(result);
            }
        }
    }

    @Override
    public void onSmearUpdated(int undoStep, int stepCount) {
        if (stepCount == 0) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            saveButton.setEnabled(false);
            controllerContainer.setVisibility(View.INVISIBLE);
        } else if (undoStep >= 0) {
            if (undoStep == stepCount - 1) {
                redoButton.setEnabled(false);
            } else {
                redoButton.setEnabled(true);
            }

            undoButton.setEnabled(true);
            saveButton.setEnabled(true);
            controllerContainer.setVisibility(View.VISIBLE);
        } else {
            undoButton.setEnabled(false);
            redoButton.setEnabled(true);
            saveButton.setEnabled(false);
            controllerContainer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.mosaic);
        findView(R.id.action_cancel).setOnClickListener(this);

        controllerView = findView(R.id.view_controller);
        drawerButton = findView(R.id.btn_drawer);
        list = (RecyclerView) findView(R.id.list1);
        undoButton = findView(R.id.btn_undo);
        redoButton = findView(R.id.btn_redo);
        saveButton = findView(R.id.action_save);
        View historyButton = findView(R.id.action_history);
        if (historyButton != null){
            historyButton.setVisibility(View.GONE);
        }
        // Undo, redo and save stay disabled until the MosaicView reports its first smear step
        // through onSmearUpdated.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setEnabled(false);
        originalButton = findView(R.id.btn_original);
        controllerContainer = (View) originalButton.getParent();
        strokeSeekBar = (SeekBar) findView(R.id.seek_stroke_size);
        strokeCircle = (StrokeCircleView) findView(R.id.stroke_view);

        adapter = new MosaicAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getContext(),
                layoutManager.getOrientation()
        );

        mDividerItemDecoration.setDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.list_divider_v_middle, getContext().getTheme()));
        list.addItemDecoration(mDividerItemDecoration);
        list.setItemAnimator(null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                selectMosaic(pos);
            }
        });

        mosaicView = (MosaicView) findView(R.id.mosaicView);
        mosaicView.setSmearListener(this);

        initStrokeSeekBar();

        saveButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);

        // while pressed, hide the mosaic layer to show the original image
        originalButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mosaicView.setVisibility(android.view.View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mosaicView.setVisibility(android.view.View.VISIBLE);
                        break;
                }
                // Consuming every event keeps the gesture on this button, so the matching UP or
                // CANCEL arrives here and shows the mosaic again.
                return true;
            }
        });

        // The view is sized to the crop rectangle and offset by its left and top as margins, so it
        // covers exactly that area. The first effect is preselected only for a non-empty
        // rectangle.
        cropRect = getArguments().getParcelable("_rect");
        if (cropRect != null && cropRect.width() > 0 && cropRect.height() > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cropRect.width(), cropRect.height());
            params.leftMargin = cropRect.left;
            params.topMargin = cropRect.top;
            mosaicView.setLayoutParams(params);
            adapter.setSelectedIndex(0);
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mosaic;
    }

    @Override
    public void onEditorReady() {
        if (getEditorCallback() != null) {
            // Scales the editor's canvas bitmap to the crop size without filtering, then applies
            // the selected effect, falling back to index 0 when nothing is selected.
            sourceBitmap = Bitmap.createScaledBitmap(getEditorCallback().getCanvasBitmap(), cropRect.width(), cropRect.height(),  false);
            selectMosaic(adapter.getSelectedIndex() >= 0 ? adapter.getSelectedIndex() : 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context as an EditorCallback only when it implements that interface.
        if (context instanceof EditorCallback){
            editorCallback = (EditorCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_undo){
            mosaicView.undo();
        }else if (v.getId() == R.id.btn_redo) {
            mosaicView.redo();
        } else if (v.getId() == R.id.action_save) {
            saveMosaic();
        }else if (v.getId() == R.id.action_cancel) {
            // Cancel clears the smears before leaving, so nothing is handed to the editor.
            mosaicView.reset();
            getActivity().onBackPressed();
        }else if (v.getId() == R.id.btn_drawer) {
            toggleDrawer();
        }
    }
}
