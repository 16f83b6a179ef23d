/*
 * Edits a tiled watermark: a TileMark built around a base mark, whose size, margin and rotation
 * are set by three seek bars. newInstance bundles the base mark and an optional existing TileMark.
 * Without an existing one, initViews builds a new TileMark around the base and flags it as new.
 * Each bar change writes all three values into tileMark and starts a PreviewTask that renders it
 * into the preview image. The OK action gives the editor callback a copy, as an add for a new mark
 * or as an update carrying the original id.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.watermark.R;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.widget.CombineSeekBar;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 平铺编辑界面
 */
public class TileEditFragment extends BaseWatermarkFragment {

    private CombineSeekBar sizeSeekBar;
    private CombineSeekBar marginSeekBar;
    private CombineSeekBar rotateSeekBar;
    private ImageView previewImage;

    private TileMark tileMark;
    /**
     * True only when no TileMark came in the arguments, which makes the OK action add rather than
     * update.
     */
    private boolean isNewMark = false;

    /**
     * The base mark is stored under one key whatever its type; each branch casts to its concrete
     * parcelable type. Any other Watermark type leaves the key unset, and initViews then reads
     * null. A null TileMark means create mode.
     */
    public static Fragment newInstance(TileMark mark, Watermark watermark) {
        Fragment fragment = new TileEditFragment();
        Bundle args = new Bundle();
        if (watermark instanceof UriMark) {
            args.putParcelable("args_base_mark", (UriMark) watermark);
        } else if (watermark instanceof TextMark) {
            args.putParcelable("args_base_mark", (TextMark) watermark);
        } else if (watermark instanceof BitmapMark) {
            args.putParcelable("args_base_mark", (BitmapMark) watermark);
        }
        args.putParcelable("args_tile_mark", mark);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstance(Watermark watermark) {
        return newInstance(null, watermark);
    }

    /**
     * Each bar's listener only supplies its own formatting; any value change refreshes the
     * preview, whichever bar moved.
     */
    abstract class SeekBarListener implements CombineSeekBar.OnValueChangeListener {

        @Override
        public void onValueChanged(float value) {
            refreshPreview();
        }
    }

    /**
     * Copies all three bar values into tileMark before rendering, so the preview always matches
     * every bar; no render options are passed.
     */
    private void refreshPreview() {
        applyValuesToMark();
        TaskUtils.executeTask(new PreviewTask(getActivity(), tileMark, null, this));
    }

    private void applyValuesToMark() {
        // The margin is cut to whole pixels, so 7.8 becomes 7.
        tileMark.setMargin((int) marginSeekBar.getValue());
        tileMark.setScale(sizeSeekBar.getValue());
        tileMark.setRotation(rotateSeekBar.getValue());
    }

    /**
     * Renders through MarkTask and shows the bitmap once the mark has loaded, as long as the
     * fragment can still be reached through the weak reference.
     */
    private static class PreviewTask extends MarkTask {

        WeakReference<TileEditFragment> fragmentRef;

        PreviewTask(Context context, Watermark mark,
                    MarkOptions options, TileEditFragment fragment) {
            super(context, mark, options);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMarkLoaded(Watermark mark) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().previewImage.setImageBitmap(mark.getBitmap());
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.tile_editor);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        Watermark baseMark = (Watermark) getArguments().getParcelable("args_base_mark");
        tileMark = getArguments().getParcelable("args_tile_mark");
        // Create mode: the new TileMark wraps the base mark from the arguments.
        if (tileMark == null) {
            tileMark = new TileMark();
            tileMark.setBaseMark(baseMark);
            isNewMark = true;
        }

        sizeSeekBar = (CombineSeekBar) findView(R.id.seek_tile_size);
        marginSeekBar = (CombineSeekBar) findView(R.id.seek_tile_margin);
        rotateSeekBar = (CombineSeekBar) findView(R.id.seek_tile_rotate);

        // The margin ranges from 0 to 16 dp in pixels; at density 2.0 the top is 32 px, labelled
        // "32".
        int maxMargin = DisplayUtils.dpToPx(getContext(), 16.0f);
        marginSeekBar.setMin(0);
        marginSeekBar.setMax(maxMargin);
        marginSeekBar.setMinText("0");
        marginSeekBar.setMaxText(Integer.toString(maxMargin));
        // Scale runs from 0.3 to 1.5 and rotation from 0 to 360, with an apostrophe used as the
        // degree mark in labels.
        sizeSeekBar.setMin(0.3f);
        sizeSeekBar.setMax(1.5f);
        sizeSeekBar.setMinText(String.format(Locale.getDefault(), "%s", 0.3f));
        sizeSeekBar.setMaxText(String.format(Locale.getDefault(), "%s", 1.5f));
        rotateSeekBar.setMin(0);
        rotateSeekBar.setMax(360);
        rotateSeekBar.setMinText(String.format(Locale.getDefault(), "%s'", 0.0f));
        rotateSeekBar.setMaxText(String.format(Locale.getDefault(), "%s'", 360.0f));

        previewImage = (ImageView) findView(R.id.image_preview);
        //使用前需要先设置画布的大小
        tileMark.setCanvasWidth(DisplayUtils.getScreenWidth());
        // The canvas is the full screen width by the preview view's layout height.
        tileMark.setCanvasHeight(previewImage.getLayoutParams().height);

        // The bars take the mark's values before any listener is attached, so refreshPreview below
        // draws the first preview just once.
        rotateSeekBar.setValue(tileMark.getRotation());
        sizeSeekBar.setValue(tileMark.getScale());
        marginSeekBar.setValue(tileMark.getMargin());
        refreshPreview();

        sizeSeekBar.setOnValueChangeListener(new SeekBarListener() {
            @Override
            public String formatValue(float value) {
                // Scale is shown with two decimals, for example 0.75.
                return String.format(Locale.getDefault(), "%.2f", value);
            }
        });
        marginSeekBar.setOnValueChangeListener(new SeekBarListener() {
            @Override
            public String formatValue(float value) {
                return String.format(Locale.getDefault(), "%d", (int) value);
            }
        });
        rotateSeekBar.setOnValueChangeListener(new SeekBarListener() {
            @Override
            public String formatValue(float value) {
                return String.format(Locale.getDefault(), "%d'", (int) value);
            }
        });
        addActionButton(R.drawable.ic_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getEditorCallback() != null) {
                    // The editor receives a new TileMark built from the working one, which
                    // onDestroy recycles.
                    TileMark mark = new TileMark(tileMark);
                    if (isNewMark) {
                        getEditorCallback().addMark(mark);
                    } else {
                        // The original id is set on the copy so the update goes to the existing
                        // mark.
                        mark.setId(tileMark.getId());
                        getEditorCallback().updateMark(mark);
                    }
                }
            }
        });

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "平铺背景设计");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_edit;
    }

    @Override
    public void onDestroy() {
        if (tileMark != null) {
            // Recycles the working mark when the screen is destroyed; the editor keeps the
            // separate copies it was given.
            tileMark.recycle();
        }
        super.onDestroy();
    }
}
