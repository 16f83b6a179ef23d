/*
 * Shows a photo in an ImageView with a FrameLayout of StickerView watermarks sized to the photo's
 * drawn area, lets the user add, copy, stamp, recolor, align, fade and delete marks, and writes
 * the merged picture to the public Pictures folder. An image arrives through loadImage and
 * ImageLoadTask, whose completion sizes the sticker layer and clears earlier stickers. Marks go
 * through loadMark and a MarkTask subclass; in onMarkLoaded the view is built and registered in a
 * WidgetRegistry keyed by the mark's uuid, and that registry's count listener drives the save and
 * layers buttons. Saving and renderResult both use renderComposite, which maps the on-screen
 * sticker layer back up to the photo bitmap's pixel size. The current selection lives in
 * selectedSticker and is pushed to the toolbar through refreshStickerState and updateToolbar.
 */
package com.lordavia.watermark.component.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.watermark.GifDecoder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.cache.ViewVisibilityAnimator;
import com.lordavia.watermark.cache.WidgetRegistry;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.component.editor.MarkTask.MarkOptions;
import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.util.AppLogger;
import com.lordavia.watermark.util.BitmapUtils;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.FileUtils;
import com.lordavia.watermark.util.StringUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.util.ToastUtils;
import com.lordavia.watermark.widget.StickerView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 图片编辑
 */
public class EditFragment extends BaseWatermarkFragment implements View.OnClickListener, StickerView.StickerListener  {
    /**
     * Serves as the log tag and also as the "_caller" extra sent to ColorPickerActivity.
     */
    private static final String TAG = "EditFragment";
    private ImageView photoView;
    private FrameLayout stickerLayer;
    private View progressBar;
    /**
     * Created lazily in getStickerManager, which also installs the count listener, so the registry
     * is reached through that method.
     */
    private WidgetRegistry stickerManager;
    private View shadowLayer;
    /**
     * The one selected sticker view, or null; its tag string is the uuid key of its mark in the
     * registry.
     */
    private StickerView selectedSticker = null;
    private View workplace;
    /**
     * Becomes true the first time the registry count rises above zero; no code here sets it back
     * to false.
     */
    private boolean hasEdited = false;
    /**
     * A new dialog is built in saveImage for each save; SaveImageTask shows it before the work
     * starts and dismisses it when the work ends.
     */
    private ProgressDialog progressDialog;
    private View.OnClickListener clickListener = null;

    /**
     * Null until setupClickListeners runs during initViews; most methods that touch panel views
     * assume it is set, and only onTouchUp checks for null.
     */
    private PanelViews panelViews;

    /**
     * Name for the saved file. loadImage gives it a fresh name, ImageLoadTask replaces that with
     * one ending in the decoded extension, and SaveImageTask creates a name only if it is still
     * empty.
     */
    private String savedFileName;
    /**
     * The logo view is added to stickerLayer but never to the registry, so it is not counted and
     * cannot be selected; StickerLayerRenderer appends it last so it is drawn over all other
     * stickers.
     */
    private StickerView appLogoSticker;

    /**
     * Set by setImage; lets a save go ahead when there are no stickers.
     */
    private boolean hasImage = false;
    /**
     * Uuids of the stamps added through addMarkAt since the last stamp session began;
     * removeAddedStickers takes these views off again, and choosing "stamp" in the copy menu
     * resets the list to null.
     */
    private List<String> addedStickerIds = null;
    /**
     * Kept in a field so onTouchUp can detach it, clear both groups and attach it again.
     */
    private RadioGroup.OnCheckedChangeListener alignCheckListener;

    // ==================== 颜色选择 ====================
    private String pendingColorMarkId;

    /**
     * 打开 ColorPickerActivity 选择颜色
     */
    private void openColorPicker() {
        // With no selected mark nothing opens and pendingColorMarkId keeps its earlier value.
        Watermark mark = getSelectedMark();
        if (mark == null) return;
        pendingColorMarkId = mark.getUuid();
        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
        intent.putExtra("_caller", TAG);
        // The picker starts from the color button's background when that is a ColorDrawable, and
        // from black otherwise.
        int currentColor = Color.BLACK;
        View btn = panelViews.colorButton;
        if (btn.getBackground() != null && btn.getBackground() instanceof ColorDrawable) {
            currentColor = ((ColorDrawable) btn.getBackground()).getColor();
        }
        intent.putExtra("_color", currentColor);
        if (getActivity() != null) {
            // The request is started from the host activity, so the result reaches the activity
            // and not this fragment; onColorPicked acts only on request code 9, so the two numbers
            // must stay equal.
            getActivity().startActivityForResult(intent, 9);
        }
    }

    /**
     * Hands the registered mark itself to the editor callback, not a copy as findMark would
     * return, together with the value 0.
     */
    private void editSelectedMark() {
        if (selectedSticker == null) return;
        String id = selectedSticker.getTag().toString();
        Watermark mark = getStickerManager().getItem(id);
        if (mark == null) return;
        getEditorCallback().onEditMark(mark, 0);
    }

    // ==================== 图层管理 ====================
    private void showLayers() {
        if (getEditorCallback() != null) {
            getEditorCallback().onShowLayers();
        }
    }

    /**
     * Returns the registered instance, so changes to it affect the live mark;
     * getSelectedMarkOrNull returns a copy instead.
     */
    private Watermark getSelectedMark() {
        if (selectedSticker == null) return null;
        return getStickerManager().getItem(selectedSticker.getTag().toString());
    }

    /**
     * The input string goes under "data"; initViews reads it back and passes it to loadImage.
     */
    public static Fragment newInstance(String input) {
        Fragment fragment = new EditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", input);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds a new sticker once MarkTask has produced the mark's bitmap. The fragment is held by a
     * WeakReference so a pending task does not keep it reachable, and every callback returns early
     * when the fragment is gone or detached.
     */
    private static class StickerAddTask extends MarkTask {
        WeakReference<EditFragment> fragmentRef;

        StickerAddTask(EditFragment fragment, Context context, Watermark mark, MarkOptions options) {
            super(context, mark, options);
            this.fragmentRef = new WeakReference<EditFragment>(fragment);
        }

        @Override
        public void onMarkLoaded(Watermark mark) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isAdded()) return;
            // Only a mark with a bitmap of positive width and height becomes a view; any other
            // result adds nothing.
            if (mark != null && mark.getBitmap() != null && mark.getBitmap().getWidth() > 0 && mark.getBitmap().getHeight() > 0) {
                if (isRemote()) {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);
                }
                //如果又一个相同的sticker 存在，则根据这个sticker 创建
                MarkOptions options = getOptions();
                StickerView.StickerOptions stickerOptions = null;
                // For a copy, options.getText() holds the uuid of the source sticker (set in
                // showCopyMenu and addMarkAt), and the source's StickerOptions, matrix included,
                // are copied so the new view starts where the source is. If the source view is
                // gone, stickerOptions stays null and createStickerView places the copy afresh.
                if (isCopy()) {
                    StickerView stickerView = fragmentRef.get().getStickerManager().findWidget(options.getText());
                    if (stickerView != null) {
                        stickerOptions = stickerView.getOptions().copy();
                    }
                    // Offsets of -1 or less mean no target point. Otherwise the copy is moved so
                    // the centre of the source frame lands on the point: frame left 100, top 50,
                    // width 200, height 100 has centre (200, 100), and a point (300, 400) moves it
                    // by (100, 300).
                    if (stickerOptions != null && options.getOffsetX() > -1 && options.getOffsetY() > -1) {
                        RectF frame = stickerView.getMatrixRect();
                        float deltaX0 = frame.width() / 2.0f + frame.left;
                        float deltaY0 = frame.height() / 2.0f + frame.top;
                        float deltaX = options.getOffsetX() - deltaX0;
                        float deltaY = options.getOffsetY() - deltaY0;
                        stickerOptions.getMatrix().postTranslate(deltaX, deltaY);
                    }
                }

                StickerView sticker = fragmentRef.get().createStickerView(mark, stickerOptions);
                // getScale is read as a 0 to 1 opacity and mapped to 0 to 255 with truncation, so
                // 0.5 gives 127.
                sticker.setStickerAlpha((int) (options.getScale() * 255));
                fragmentRef.get().stickerLayer.addView(sticker);
                // Deselection runs before the new mark is registered; registering it before
                // selectSticker lets updateToolbar find the mark and choose its edit and color
                // buttons.
                fragmentRef.get().deselectSticker();
                Log.d(TAG, "add sticker view : " + mark.getUuid());
                fragmentRef.get().getStickerManager().add(mark, sticker);
                //如果是copy 出来的并且需要编辑
                if (getOptions().isEditable()) {
                    fragmentRef.get().selectSticker(sticker);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown only for marks that MarkTask reports as remote.
            if (isRemote() && fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 创建一个水印图案
     */
    private StickerView createStickerView(Watermark mark, StickerView.StickerOptions stickerOpts) {
        StickerView sticker;

        // Copies get a new uuid in findMark. A mark whose uuid is already registered gets "n"
        // appended, so the new view has its own tag and registry key. The check is made once
        // against the current registry.
        if (getStickerManager().getItem(mark.getUuid()) != null) {
            // For example, a duplicate uuid "abc" becomes "abcn"; a second duplicate check would
            // be needed for "abcn" itself, and none is made.
            mark.setUuid(mark.getUuid() + "n");
        }
        sticker = new StickerView(getContext());
        // Each sticker view takes the full size of the layer, so its translation values are layer
        // coordinates.
        ViewGroup.LayoutParams param = stickerLayer.getLayoutParams();
        sticker.setLayoutParams(new FrameLayout.LayoutParams(param.width, param.height));
        sticker.setTag(mark.getUuid());
        // This fragment receives the view's delete and touch callbacks (onDelete, onTouchDown,
        // onTouchUp).
        sticker.setOnStickerDeleteListener(this);
        float fitScale = 1.3f;
        Bitmap bitmap = mark.getBitmap();
        // Marks of type 2 keep the fixed scale of 1.3; every other type is scaled to fit the layer
        // by computeFitScale.
        if (mark.getType() != 2) {
            fitScale = computeFitScale(bitmap, param.width, param.height);
        }


        float offsetX = mark.getOffsetX();
        float offsetY = mark.getOffsetY();
        if (stickerOpts == null) {
            stickerOpts = new StickerView.StickerOptions();
            stickerOpts.setScale(fitScale);
            // Zero offsets mean the mark is centred. With a layer of 1000 x 800, a 400 x 200
            // bitmap and fitScale 1, the translation is (300, 300). When stickerOpts is passed in,
            // the mark's offsets are not used at all.
            if (offsetX == 0 && offsetY == 0) {
                offsetX = (param.width - bitmap.getWidth() * fitScale) / 2;
                offsetY = (param.height - bitmap.getHeight() * fitScale) / 2;
            }
            stickerOpts.setTranslateX(offsetX);
            stickerOpts.setTranslateY(offsetY);
        }
        // The mark's visible flag decides whether the view allows editing.
        sticker.setAllowEdit(mark.getVisible());

        if(mark instanceof TextMark){
            TextMark tm  = (TextMark)mark;
            // A text mark with background style 2 and background enabled gets its background color
            // as the view's fill color.
            if(tm.getBackgroundStyle() == 2 && tm.isBackgroundEnabled()){
                int color = tm.getBackgroundColor();
                sticker.setBackgroundFillColor(color);
            }

        }
        sticker.setWaterMark(bitmap, stickerOpts);
        return sticker;
    }

    /**
     * Adds 90 px to each bitmap side and shrinks only the side or sides that then exceed the
     * parent. A 1000 x 300 bitmap in an 800 x 600 parent becomes 1090 x 390; only the width
     * exceeds, so the scale is 800 / 1090, about 0.73. When both sides exceed, the smaller ratio
     * wins, and when neither does the scale stays 1.
     */
    private float computeFitScale(Bitmap bitmap, int parentWidth, int parentHeight) {
        int padding = 90;
        int bitmapWidth = bitmap.getWidth() + padding;
        int bitmapHeight = bitmap.getHeight() + padding;
        if (bitmapWidth > parentWidth && bitmapHeight < parentHeight) {
            return parentWidth * 1.0f / bitmapWidth;
        } else if (bitmapWidth < parentWidth && bitmapHeight > parentHeight) {
            return parentHeight * 1.0f / bitmapHeight;
        } else if (bitmapWidth > parentWidth && bitmapHeight > parentHeight) {
            return Math.min(parentWidth * 1.0f / bitmapWidth, parentHeight * 1.0f / bitmapHeight);
        } else {
            return 1;
        }
    }

    /**
     * 加载水印
     */
    private void loadMark(Watermark mark, MarkOptions options) {
        // The limits come from the layer's current on-screen size, so the sticker layer must
        // already be laid out over the image.
        int defaultWidth = stickerLayer.getWidth();
        int defaultHeight = stickerLayer.getHeight();
        // Size limits per type: type 0 gets the layer width; type 1 gets the layer width and
        // height each capped at 200 dp; type 2 gets the full layer width and height.
        if (mark.getType() == 0) {
            mark.setMaxWidth(defaultWidth);
        } else if (mark.getType() != 2) {
            if (mark.getType() == 1) {
                // For example, on a screen where 200 dp is 600 px and the layer is 1080 x 700, a
                // type 1 mark is capped at 600 x 600.
                int realSize = DisplayUtils.dpToPx(getContext(), 200);
                mark.setMaxWidth(Math.min(defaultWidth, realSize));
                mark.setMaxHeight(Math.min(defaultHeight, realSize));
            }
        } else if (mark.getType() == 2) {
            mark.setMaxWidth(defaultWidth);
            mark.setMaxHeight(defaultHeight);
        }
        // Loading and the view creation in StickerAddTask.onMarkLoaded happen after this method
        // returns, so the new sticker is not in the registry yet when the caller continues.
        TaskUtils.executeTask(new StickerAddTask(this, getContext(), mark, options));
    }

    /**
     * 选中贴纸
     */
    private void selectSticker(StickerView stickerView) {
        // The slider follows the view's 0 to 255 alpha as 0 to 1 (for example 51 gives 0.2), even
        // when the same sticker is selected again.
        if (stickerView != null) {
            panelViews.alphaSlider.setValue(stickerView.getStickerAlpha() / 255.0f);
        }
        // Selecting the already selected sticker again stops here, without a refresh of menus or
        // toolbar.
        if (selectedSticker != null && stickerView != null && selectedSticker.getTag().equals(stickerView.getTag())) {
            return;
        }
        if (stickerView != null) {
            stickerView.setSelected(true);
        }
        // The old selection is cleared after the new one is set, and a null argument works as
        // deselect.
        if (selectedSticker != null && !selectedSticker.equals(stickerView)) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = stickerView;
        refreshStickerState();
    }

    private void animateMenus(boolean isShow) {
        new ViewVisibilityAnimator(panelViews.rightMenu, isShow, 4).animate();
        new ViewVisibilityAnimator(panelViews.alignHorizontalGroup, isShow, 1).animate();
    }

    /**
     * Maps the checked radio ids to the codes passed to StickerView.setAlignment: left 1,
     * horizontal centre 2, right 3, top 4, vertical centre 2, bottom 6. A group with no checked
     * button reports -1, which is passed on as -1.
     */
    private void updateAlignment(int hId, int vId) {
        if (selectedSticker == null) {
            return;
        }
        int h = -1, v = -1;
        if (hId == R.id.radio_align_left) {
            h = 1;
        } else if (hId == R.id.radio_align_right) {
            h = 3;
        } else if (hId == R.id.radio_align_h_center) {
            h = 2;
        }
        if (vId == R.id.radio_align_top) {
            v = 4;
        } else if (vId == R.id.radio_align_bottom) {
            v = 6;
        } else if (vId == R.id.radio_align_v_center) {
            v = 2;
        }
        selectedSticker.setAlignment(h, v);
    }

    /**
     * Runs on the SaveImageTask worker thread and renders the photo with all visible stickers at
     * the photo's pixel size.
     */
    private boolean saveBitmap(File file) {
        Bitmap bmOverlay = renderComposite(new StickerLayerRenderer());
        String path = file.getPath();
        // Takes the text after the last dot; a path with no dot yields the whole path, which is
        // not "png", so the file is written as JPEG.
        String fileExt = path.substring(path.lastIndexOf(".") + 1);
        boolean isPng = fileExt.equalsIgnoreCase("png");
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 90, which applies to JPEG only. The
            // result of compress decides what is returned, and a failing stream counts as not
            // saved.
            saved = bmOverlay.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        AppLogger.info(String.format(Locale.getDefault(), "bmOverlay %d x %d", bmOverlay.getWidth(), bmOverlay.getHeight()));
        return saved;
    }

    private void setMenuVisibility(int visibility) {
        // The slider turns INVISIBLE instead of GONE, so it keeps its space in the layout while
        // hidden.
        panelViews.alphaSlider.setVisibility(visibility == View.GONE ? View.INVISIBLE : View.VISIBLE);
        panelViews.expandButton.setVisibility(visibility);
        // The right menu and the horizontal align group are shown only when the menu is visible
        // and the expand button is in its selected (expanded) state.
        if (visibility == View.VISIBLE && panelViews.expandButton.isSelected()) {
            panelViews.rightMenu.setVisibility(View.VISIBLE);
            panelViews.alignHorizontalGroup.setVisibility(View.VISIBLE);
        } else {
            panelViews.rightMenu.setVisibility(View.GONE);
            panelViews.alignHorizontalGroup.setVisibility(View.GONE);
        }
    }

    private void showCopyMenu(final View anchorView) {
        Watermark mark = getSelectedMark();
        if (mark == null) return;
        PopupMenu popup = new PopupMenu(getContext(), anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_copy, popup.getMenu());
        // Tile and stamp are not offered for marks of type 2.
        popup.getMenu().findItem(R.id.item_tile)
                .setVisible(mark.getType() != 2);
        popup.getMenu().findItem(R.id.item_stamp)
                .setVisible(mark.getType() != 2);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Gets a copy under a new uuid, so tiling or adding it leaves the registered mark
                // unchanged.
                Watermark mark = getSelectedMarkOrNull();
                if (item.getItemId() == R.id.item_copy_single) {
                    // The source sticker's uuid goes in the text field so StickerAddTask can copy
                    // that sticker's placement onto the new view.
                    MarkOptions options = new MarkOptions(true);
                    if (selectedSticker != null && selectedSticker.getTag() != null) {
                        String id = selectedSticker.getTag().toString();
                        options.setText(id);
                    }
                    loadMark(mark, options);
                    ToastUtils.showToast(getContext(), R.string.copied, 0);
                    return true;
                } else if (item.getItemId() == R.id.item_tile) {
                    if (getEditorCallback() != null) {
                        getEditorCallback().onTileRequested(mark);
                        return true;
                    }
                } else if (item.getItemId() == R.id.item_stamp) {
                    if (getEditorCallback() != null && selectedSticker != null) {
                        // A new paste session: a cancel removes only the pastes made from here on.
                        addedStickerIds = null;
                        // Hands the source sticker's uuid and the layer's bounds in parent
                        // coordinates to the callback; stamps come back one by one through
                        // addMarkAt.
                        getEditorCallback().onStampRequested(selectedSticker.getTag().toString(), getStickerRect());
                    }
                }
                // Every menu item counts as handled, including tile and stamp when no callback is
                // set.
                return true;
            }
        });
        popup.show();
    }

    /**
     * input: url or content path
     */
    private static class ImageLoadTask extends AsyncTask<Object, Object, Bitmap> {
        WeakReference<EditFragment> fragmentRef;
        String url = null;
        boolean isRemote = false;

        ImageLoadTask(String input, EditFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.url = input;
            Uri uri = Uri.parse(url);
            // Only http and https schemes count as remote; remote images load through Picasso and
            // show the spinner, and every other input goes through decodeImage.
            isRemote = uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https");
        }


        /**
         * Runs on the background thread; besides the bitmap it sets savedFileName so the saved
         * file keeps the extension found while decoding.
         */
        protected Bitmap loadInBackground(Object... params) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return null;
            }
            ImageResult result = null;
            if (isRemote) {
                result = fragmentRef.get().loadRemoteImage(url);
            } else {
                result = fragmentRef.get().decodeImage(url);
            }
            if (result != null) {
                fragmentRef.get().savedFileName = StringUtils.createFileName(false, "." + result.extension);
                return result.bitmap;
            }
            return null;
        }

        protected void onImageLoaded(Bitmap bitmap) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isAdded()) return;
            if (isRemote) {
                fragmentRef.get().progressBar.setVisibility(View.GONE);
            }
            // A valid bitmap is shown first, because setupAlignmentAndSlider sizes the sticker
            // layer from the bounds of the image drawn in photoView.
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                AppLogger.info(String.format(Locale.getDefault(), "load bitmap size %d x %d", bitmap.getWidth(), bitmap.getHeight()));
                fragmentRef.get().photoView.setImageBitmap(bitmap);
                fragmentRef.get().setupAlignmentAndSlider();
                fragmentRef.get().applyWorkplaceOverlay();
            } else {
                // A missing or empty bitmap closes the whole screen.
                fragmentRef.get().getActivity().finish();
            }
        }


        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onImageLoaded(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isRemote && fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 将input转换为bitmap，如果是gif动画 则decode第一帧
     */
    private ImageResult decodeImage(String input) {
        Bitmap bitmap = null;
        // For a GIF only the first frame is decoded. It is saved as jpg unless the frame has
        // transparency, in which case it is saved as png. A file name with no dot is saved as jpg.
        String name = Uri.parse(input).getLastPathSegment();
        // For example "photo.PNG" yields "PNG", and saveBitmap compares it without case when
        // choosing the format.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "jpg";
        if ("gif".equalsIgnoreCase(extension)) {
            extension = "jpg";
            GifDecoder gifDecoder = new GifDecoder();
            InputStream is = null;
            try {
                is = new FileInputStream(new File(Uri.parse(input).getPath()));
                // The GIF is read from the file at the URI's path, so only file-path inputs decode
                // through this branch.
                int status = gifDecoder.read(FileUtils.readBytes(is));
                // A frame is decoded only when read returns STATUS_OK.
                if (status == GifDecoder.STATUS_OK) {
                    gifDecoder.decodeFrame();
                    bitmap = gifDecoder.getFrame();
                    if (gifDecoder.hasTransparency() && bitmap != null) {
                        extension = "png";
                    }
                }
            } catch (IOException e) {
                AppLogger.error(TAG, "decode gif " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Input that is not a GIF, or a GIF that could not be decoded, is decoded sampled down
        // toward the screen size.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeSampledBitmap(getContext(), input, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        }
        return new ImageResult(bitmap, extension);
    }

    /**
     * Picasso's get() is synchronous and must not run on the main thread, which is why it is
     * called only from ImageLoadTask's background step. Any failure returns null, and the screen
     * then closes; a remote image is always saved as jpg.
     */
    private ImageResult loadRemoteImage(String input) {
        ImageResult result = null;
        try {
            Bitmap bitmap = Picasso.with(getContext()).load(input).get();
            result = new ImageResult(bitmap, "jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pairs the decoded bitmap with the file extension that saving should use.
     */
    private final class ImageResult {
        Bitmap bitmap;
        String extension;

        ImageResult(Bitmap bitmap, String extension) {
            this.bitmap = bitmap;
            this.extension = extension;
        }
    }

    /**
     * A copy of the selected mark under a new uuid, or null when nothing is selected.
     */
    private Watermark getSelectedMarkOrNull() {
        return findMark(null);
    }

    /**
     * 按 id 查找 WaterMark（id 为空时取当前选中的），返回这个WaterMark的拷贝
     *
     * @return 找不到则返回null
     */
    private Watermark findMark(String id) {
        Watermark oldMark;
        if (TextUtils.isEmpty(id)) {
            oldMark = getSelectedMark();
        } else {
            oldMark = getStickerManager().getItem(id);
        }
        if (oldMark == null) {
            return null;
        }
        // Returns a copy under a new uuid, so callers may change and add it without touching the
        // registered mark.
        Watermark copy = Watermark.copy(oldMark);
        copy.setUuid(UUID.randomUUID().toString());
        return copy;
    }

    @Override
    public void onDelete(View view) {
        // A null view or a view without a tag is ignored, which lets removeSticker pass along a
        // lookup that found nothing.
        if (view == null || view.getTag() == null) return;
        String id = view.getTag().toString();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        getStickerManager().remove(id);
        // If the deleted view was selected, the selection is cleared so no menu stays bound to a
        // removed sticker.
        if (selectedSticker != null && selectedSticker.getTag().equals(id)) {
            //重置选中状态
            deselectSticker();
        }
    }

    public void addMark(Watermark mark) {
        // A fresh mark: not a copy, so it is placed by createStickerView's own fitting and
        // centring.
        loadMark(mark, new MarkOptions(false));
    }

    /**
     * Pastes a copy of mark id with its centre at (x, y) in layer coordinates and leaves it
     * unselected.
     */
    public void addMarkAt(String id, float x, float y) {
        Watermark mark = findMark(id);
        if (mark == null) return;
        MarkOptions options = new MarkOptions(true);
        options.setOffsetX(x);
        options.setOffsetY(y);
        options.setEditable(false);
        options.setText(id);
        // The copy takes the slider's current opacity, which StickerAddTask turns into the
        // sticker's alpha.
        if (panelViews.alphaSlider != null) {
            options.setScale(panelViews.alphaSlider.getProgress());
        }
        loadMark(mark, options);
        if (addedStickerIds == null) {
            addedStickerIds = new ArrayList<>();
        }
        // The uuid is recorded at once, while the view is registered only when the task finishes;
        // removeAddedStickers skips ids that have no widget yet.
        addedStickerIds.add(mark.getUuid());
    }

    public void setStickerVisible(String id, boolean show) {
        StickerView sticker = getStickerManager().findWidget(id);
        if (sticker != null) {
            // GONE stickers stay registered but are left out when StickerLayerRenderer draws the
            // saved image.
            sticker.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 渲染贴纸后保存图片
     */
    private static class SaveImageTask extends AsyncTask<Object, Integer, File> {
        WeakReference<EditFragment> fragmentRef;

        SaveImageTask(EditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * 在后台线程完成处理
         */
        protected File saveInBackground(Object... params) {
            File file = null;
            if (fragmentRef != null && fragmentRef.get() != null) {
                // Output goes to the public Pictures/WaterMark directory. If that directory cannot
                // be made, or the file cannot be written, null is returned.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaterMark");
                // A null return from here is read by onSaved as a failed save.
                if (!FileUtils.ensureDirectory(dir)) {
                    return null;
                }
                if (TextUtils.isEmpty(fragmentRef.get().savedFileName)) {
                    fragmentRef.get().savedFileName = StringUtils.createFileName(false);
                }
                file = new File(dir, fragmentRef.get().savedFileName);
                if (!fragmentRef.get().saveBitmap(file)) {
                    return null;
                }
            }
            return file;
        }

        protected void onSaved(File file) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isAdded()) return;
            // The dialog is dismissed even when saving returned no file; the stickers are cleared
            // only once they are saved.
            fragmentRef.get().progressDialog.dismiss();
            // On failure the stickers stay in place so the user can try again.
            if (file == null) {
                return;
            }
            // After a successful save the stickers are cleared from the layer and the registry,
            // then the file is passed to scanSavedImage, a toast confirms, and the callback gets
            // the path.
            fragmentRef.get().clearStickers();
            fragmentRef.get().scanSavedImage(file);
            ToastUtils.showToast(fragmentRef.get().getContext(), R.string.msg_save_to_success, 0);
            if (fragmentRef.get().getEditorCallback() != null) {
                fragmentRef.get().getEditorCallback().onImageSaved(file.getPath());
            }
        }


        @Override
        protected File doInBackground(Object[] params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onSaved(file);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                // Shows the dialog that saveImage built just before starting the task.
                fragmentRef.get().progressDialog.show();
            }
        }
    }

    @Override
    public void onTouchDown(View view) {
        // Focus is cleared on every sticker before the touched one is raised in both the layer and
        // the registry and made the selection.
        getStickerManager().disableAllFocus();
        String id = view.getTag().toString();
        StickerView stickerView = getStickerManager().findWidget(id);
        if (stickerView != null) {
            stickerView.bringToFront();
            getStickerManager().bringToFront(id);
            selectSticker(stickerView);
        }
    }

    @Override
    public void onTouchUp(View view) {
        if (panelViews == null) return;
        // Listeners are detached first because clearCheck fires them, which would call
        // updateAlignment with -1 for both directions; so each alignment button applies once per
        // touch and then unchecks itself.
        panelViews.alignHorizontalGroup.setOnCheckedChangeListener(null);
        panelViews.alignVerticalGroup.setOnCheckedChangeListener(null);
        panelViews.alignHorizontalGroup.clearCheck();
        panelViews.alignVerticalGroup.clearCheck();
        panelViews.alignHorizontalGroup.setOnCheckedChangeListener(alignCheckListener);
        panelViews.alignVerticalGroup.setOnCheckedChangeListener(alignCheckListener);
    }

    /**
     * Swaps the registered mark for one with the same uuid and then reloads only its bitmap into
     * the existing view; if replace returns false, nothing is reloaded.
     */
    public void addMarkToWorkplace(Watermark mark) {
        // Type 2 marks are limited to the full layer size before they are redrawn.
        if (mark.getType() == 2) {
            int width = stickerLayer.getWidth();
            int height = stickerLayer.getHeight();
            mark.setMaxWidth(width);
            mark.setMaxHeight(height);
        }
        if (getStickerManager().replace(mark)) {
            TaskUtils.executeTask(new StickerUpdateTask(this, getContext(), mark, new MarkOptions(false)));
        }
    }

    /**
     * Redraws an existing sticker after its mark changed, without creating or registering a view;
     * the fragment is held by a WeakReference.
     */
    private static class StickerUpdateTask extends MarkTask {
        WeakReference<EditFragment> fragmentRef;

        StickerUpdateTask(EditFragment fragment, Context context, Watermark mark, MarkOptions options) {
            super(context, mark, options);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMarkLoaded(Watermark mark) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isAdded()) return;
            if (mark != null && mark.getBitmap() != null && mark.getBitmap().getWidth() > 0 && mark.getBitmap().getHeight() > 0) {
                StickerView sticker = fragmentRef.get().getStickerManager().findWidget(mark.getUuid());
                StickerView.StickerOptions option = null;
                // Other types keep the view's current transform by copying its options; type 2
                // passes null options to setWaterMark.
                if (mark.getType() != 2) {
                    option = sticker.getOptions().copy();
                }
                sticker.setWaterMark(mark.getBitmap(), option);
                sticker.invalidate();
            }
        }
    }

    // ==================== 颜色选择 ====================
    public void onColorPicked(int color, int requestCode) {
        // Only request code 9, the one used by openColorPicker, is handled.
        if (requestCode == 9) {
            if (panelViews.colorButton != null) {
                panelViews.colorButton.setBackgroundColor(color);
            }
            if (pendingColorMarkId != null) {
                // The tinted result always becomes a BitmapMark under the old uuid, so
                // addMarkToWorkplace replaces the old mark in the same view; copying the padding
                // keeps updateToolbar's color button rule (padding 1) true for it.
                Watermark mark = getStickerManager().getItem(pendingColorMarkId);
                Bitmap source = mark.getBitmap();
                if (source != null) {
                    Bitmap colored = BitmapUtils.tintBitmap(source, color);
                    BitmapMark newMark = new BitmapMark(colored);
                    newMark.setUuid(pendingColorMarkId);
                    newMark.setPadding(mark.getPadding());
                    addMarkToWorkplace(newMark);
                }
            }
        }
    }

    /**
     * Draws the given bitmap, scaled to the current photo's pixel size, over the current photo and
     * shows the result; BitmapRenderer recycles the passed bitmap once a scaled copy exists.
     */
    public void setImage(Bitmap bitmap) {
        BitmapCreator creator = new BitmapRenderer(bitmap);
        Bitmap bmOverlay = renderComposite(creator);
        if (bmOverlay != null && bmOverlay.getWidth() > 0 && bmOverlay.getHeight() > 0) {
            photoView.setImageBitmap(bmOverlay);
            hasImage = true;
            // Saving becomes possible even with no stickers once an image has been set here.
            panelViews.saveButton.setEnabled(hasImage);
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        // Views are bound and panelViews is built before the image starts loading, because the
        // load callbacks use the sticker layer and the panel.
        photoView = findView(R.id.photo);
        progressBar = findView(R.id.progress_bar_loadimage);
        bindViews();
        setupState();
        // 跟踪加载编辑界面
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "编辑界面");
        if (getArguments() != null && getArguments().containsKey("data")) {
            loadImage(getArguments().getString("data"));
        }
    }

    // ==================== AppLogo 水印 ====================
    private void addAppLogo() {
        // Builds one bitmap with the app icon on top and the logo text under it, both centred
        // horizontally with a 5 px gap.
        TextMark textMark = new TextMark();
        textMark.setText(getString(R.string.app_logo_mark));
        textMark.setTextSize(30);
        textMark.setMaxWidth(stickerLayer.getWidth());
        textMark.setup(getContext());
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
        Bitmap logoBitmap = BitmapUtils.drawableToBitmap(drawable);
        Bitmap textBitmap = textMark.getBitmap();
        // For example, a 300 x 40 text under a 144 x 144 icon gives a 300 x 189 bitmap, with the
        // icon drawn at x 78.
        int w = Math.max(textBitmap.getWidth(), logoBitmap.getWidth());
        int h = textBitmap.getHeight() + logoBitmap.getHeight() + 5;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(logoBitmap, (w - logoBitmap.getWidth()) / 2, 0, paint);
        canvas.drawBitmap(textBitmap, (w - textBitmap.getWidth()) / 2, logoBitmap.getHeight() + 5, paint);

        BitmapMark mark = new BitmapMark(bitmap);
        StickerView sticker = createStickerView(mark, null);
        ViewGroup.LayoutParams param = sticker.getLayoutParams();
        float showScale = sticker.getOptions().getScale();
        // The target puts the logo's bottom-right corner 10 px inside the layer's bottom-right
        // corner, and the translation is the difference from the centred position
        // createStickerView chose.
        float transX = param.width - sticker.getWaterMark().getWidth() * showScale - 10;
        float transY = param.height - sticker.getWaterMark().getHeight() * showScale - 10;
        float offsetX = transX - sticker.getOptions().getTranslateX();
        float offsetY = transY - sticker.getOptions().getTranslateY();
        // The logo cannot be edited, is half transparent at alpha 125, and is never registered, so
        // it does not count as a sticker.
        sticker.setAllowEdit(false);
        sticker.setStickerAlpha(125);
        sticker.setTranslation(offsetX, offsetY);
        appLogoSticker = sticker;
        stickerLayer.addView(sticker);
    }

    // ==================== 贴纸容器布局 ====================
    private ViewGroup.LayoutParams layoutStickerContainer() {

        // The values are used as left, top, width and height of the image as drawn inside
        // photoView; the sticker layer gets exactly that box, offset by photoView's own margins.
        int[] props = BitmapUtils.getImageBounds(photoView);
        FrameLayout.LayoutParams photoViewLP = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        int extra = 40;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(props[2], props[3]);
        param.leftMargin = props[0] + photoViewLP.leftMargin;
        param.topMargin = props[1] + photoViewLP.topMargin;
        stickerLayer.setLayoutParams(param);

        // The shadow layer is 40 px larger than the image in each direction and centred on it, so
        // it sticks out 20 px on every side.
        FrameLayout.LayoutParams shadowLayerParam = new FrameLayout.LayoutParams(props[2] + extra, props[3] + extra);
        shadowLayerParam.leftMargin = props[0] + photoViewLP.leftMargin - extra / 2;
        shadowLayerParam.topMargin = props[1] + photoViewLP.topMargin - extra / 2;

        shadowLayer.setLayoutParams(shadowLayerParam);
        AppLogger.info(TAG, "sticker container:width,height,leftMargin,topMargin:" + props[2] + "," + props[3] + "," + props[0] + "," + props[1]);
        return shadowLayerParam;
    }

    // ==================== 贴纸功能 ====================
    private void refreshStickerState() {
        // With no stickers left any selection is dropped; otherwise the menus follow whether a
        // sticker is selected.
        boolean hasStickers = getStickerManager().size() > 0;
        if (!hasStickers) {
            selectedSticker = null;
            setMenuVisibility(View.GONE);
        } else {
            setMenuVisibility(selectedSticker == null ? View.GONE : View.VISIBLE);
        }
        updateToolbar();
    }

    private WidgetRegistry getStickerManager() {
        if (stickerManager == null) {
            stickerManager = new WidgetRegistry();
            stickerManager.setListener(new WidgetRegistry.OnCountChangedListener() {
                @Override
                public void onCountChanged(int count) {
                    // The first time the count rises above zero hasEdited turns true.
                    if (!hasEdited && count > 0) {
                        hasEdited = true;
                    }
                    if (getEditorCallback() != null) {
                        getEditorCallback().onStickerCountChanged(count);
                    }
                    // 更新图层按钮状态
                    panelViews.layersButton.setEnabled(count > 0);
                    panelViews.layersButton.setSelected(count > 0);
                    panelViews.saveButton.setEnabled(count > 0 || hasImage);
                }
            });
        }
        return stickerManager;
    }

    // ==================== 图片加载 ====================
    public void loadImage(String input) {
        // An empty input is ignored; otherwise the file name is reset before the task starts, and
        // the task replaces it once the extension is known.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        savedFileName = StringUtils.createFileName(false);
        TaskUtils.executeTask(new ImageLoadTask(input, this));
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Nothing is saved when there are no stickers and no image set through setImage.
        if (getStickerManager().size() == 0 && !hasImage) return;
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        TaskUtils.executeTask(new SaveImageTask(this));
    }

    /**
     * Listeners come first, because they build panelViews, which refreshStickerState uses.
     */
    private void setupState() {
        setupClickListeners();
        refreshStickerState();
    }

    private void bindViews() {
        stickerLayer = findView(R.id.sticker_layer);
        shadowLayer = findView(R.id.shadow_layer);
        workplace = findView(R.id.workplace);
        // A tap on the empty workplace reaches onClick and clears the selection.
        workplace.setOnClickListener(this);
    }

    public List<Watermark> getStickers() {
        // Returns the registered marks in the registry's order.
        return getStickerManager().getItemsInOrder();
    }

    // ==================== 点击事件 ====================
    private void setupClickListeners() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.action_copy) {
                    showCopyMenu(v);
                } else if (v.getId() == R.id.action_edit) {
                    editSelectedMark();
                } else if (v.getId() == R.id.action_edit_color) {
                    openColorPicker();
                } else if (v.getId() == R.id.action_save) {
                    saveImage();
                } else if (v.getId() == R.id.action_cancel) {
                    // Cancel goes through the activity's back handling, which may bring up
                    // onBackPressed's confirm dialog.
                    getActivity().onBackPressed();
                } else if (v.getId() == R.id.btn_expand) {
                    // The expand button toggles its own selected state, and that state is what
                    // setMenuVisibility later reads.
                    v.setSelected(!v.isSelected());
                    animateMenus(v.isSelected());
                } else if (v.getId() == R.id.btn_layers) {
                    showLayers();
                } else if (v.getId() == R.id.action_question) {
                }
            }
        };
        // Needs the fragment's inflated view; the first six panel views are looked up in it, the
        // rest through findView.
        panelViews = new PanelViews(getView());
        panelViews.editButton.setOnClickListener(clickListener);
        panelViews.colorButton.setOnClickListener(clickListener);
        panelViews.copyButton.setOnClickListener(clickListener);
        panelViews.saveButton.setOnClickListener(clickListener);
        panelViews.cancelButton.setOnClickListener(clickListener);
        panelViews.questionButton.setOnClickListener(clickListener);
        panelViews.layersButton.setOnClickListener(clickListener);
        panelViews.alphaSlider.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        panelViews.expandButton.setOnClickListener(clickListener);
        // The panel starts expanded, and the question button starts hidden.
        panelViews.expandButton.setSelected(true);
        panelViews.questionButton.setVisibility(View.GONE);
        updateToolbar();
    }

    private void updateToolbar() {
        int editVis = View.GONE;

        if (selectedSticker != null) {
            Watermark mark = getStickerManager().getItem(selectedSticker.getTag().toString());
            if (mark != null) {
                // Edit is offered only for marks of type 0 or 2; the color button shows only for
                // marks with padding 1, and its visibility is changed only while a registered mark
                // is selected.
                editVis = (mark.getType() == 0 || mark.getType() == 2) ? View.VISIBLE : View.GONE;
                panelViews.colorButton.setVisibility(mark.getPadding() == 1 ? View.VISIBLE : View.GONE);
            }
        }
        int copyVis = selectedSticker == null ? View.GONE : View.VISIBLE;

        panelViews.editButton.setVisibility(editVis);
        panelViews.copyButton.setVisibility(copyVis);
        // 分组容器的可见性
        View toolbarGroup = (View) panelViews.editButton.getParent();
        // The group around the buttons hides when both edit and copy are hidden.
        toolbarGroup.setVisibility(editVis == View.GONE && copyVis == View.GONE ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs after each image load: it fits the layer to the new image, drops stickers from before,
     * resets both alignment groups and installs the alignment and opacity listeners.
     */
    private void setupAlignmentAndSlider() {
        layoutStickerContainer();
        clearStickers();
        refreshStickerState();
        panelViews.alignHorizontalGroup.clearCheck();
        panelViews.alignVerticalGroup.clearCheck();
        alignCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                updateAlignment(panelViews.alignHorizontalGroup.getCheckedRadioButtonId(), panelViews.alignVerticalGroup.getCheckedRadioButtonId());
            }
        };

        panelViews.alignHorizontalGroup.setOnCheckedChangeListener(alignCheckListener);
        panelViews.alignVerticalGroup.setOnCheckedChangeListener(alignCheckListener);
        panelViews.alphaSlider.setOnValueChangedListener(new com.flask.colorpicker.slider.b_2() {

            // The callback with no argument hides the percentage label.
            @Override
            public void a() {
                panelViews.alphaText.setVisibility(View.GONE);
            }

            // The callback with one value shows the label; for example 0.42 shows "42%".
            @Override
            public void a(float value) {
                panelViews.alphaText.setVisibility(View.VISIBLE);
                panelViews.alphaText.setText(String.format(Locale.getDefault(), "%d%%", Math.round(value * 100)));
            }

            // The callback with the new value applies it to the selected sticker, for example 0.42
            // becomes alpha round(107.1) = 107, and updates the label.
            @Override
            public void b(float value) {
                if (selectedSticker != null) {
                    selectedSticker.setStickerAlpha(Math.round(value * 255));
                }
                panelViews.alphaText.setText(String.format(Locale.getDefault(), "%d%%", Math.round(value * 100)));
            }
        });

        // The logo sticker is added only when the question button is visible.
        if (panelViews.questionButton.getVisibility() == View.VISIBLE) {
            addAppLogo();
        }

        new ViewVisibilityAnimator(shadowLayer, true, 3).animate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit;
    }

    @Override
    public boolean onBackPressed() {
        // True lets the back action go ahead when there are no stickers; otherwise a dialog asks
        // first, false keeps the screen, and confirming closes the activity without saving.
        if (stickerManager.size() == 0) {
            return true;
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.confirm_to_exit_without_save)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();

            return false;
        }
    }

    /**
     * 渲染图片和图章
     */
    private Bitmap renderComposite(BitmapCreator creator) {
        // The background is the bitmap behind photoView's current drawable, and all output uses
        // its pixel size.
        Bitmap bmpBackground = getPhotoBitmap();
        float values[] = new float[9];
        photoView.getImageMatrix().getValues(values);
        // The average of the matrix's x and y scale gives the display scale, and its inverse maps
        // layer coordinates to bitmap pixels; a 4000 px wide bitmap shown 1000 px wide has scale
        // 0.25, so stickers are drawn four times larger.
        float scale = (values[Matrix.MSCALE_X] + values[Matrix.MSCALE_Y]) / 2;

        AppLogger.info(TAG, "imageView inner bitmap size:[" + bmpBackground.getWidth() + "," + bmpBackground.getHeight() + "] imageView size:[" + photoView.getWidth() + "," + photoView.getHeight() + "] inner bitmap scale:" + scale);
        float invertScale = 1 / scale;
        Bitmap bmOverlay = null;

        if (creator != null) {
            bmOverlay = creator.create(bmpBackground.getWidth(), bmpBackground.getHeight(), invertScale);
        }
        // When the creator yields nothing, for example because there are no stickers, the
        // background bitmap is returned without a new composite.
        if (bmOverlay == null) {
            return bmpBackground;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(bmpBackground.getWidth(), bmpBackground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas returnCanvas = new Canvas(resultBitmap);
        returnCanvas.drawBitmap(bmpBackground, 0, 0, null);
        returnCanvas.drawBitmap(bmOverlay, 0, 0, null);
        // The overlay is recycled right after drawing, so a creator must not hand back a bitmap
        // that something else still uses.
        bmOverlay.recycle();
        return resultBitmap;
    }

    private final class StickerLayerRenderer implements BitmapCreator {

        @Override
        public Bitmap create(int width, int height, float scale) {
            // Stickers are drawn in registry order, so later ones cover earlier ones; with no
            // registered stickers the result is null, even if a logo sticker exists.
            List<StickerView> stickers = getStickerManager().getWidgetsInOrder();
            if (stickers.size() == 0) {
                return null;
            }
            Bitmap stickerLayerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas stickerCanvas = new Canvas(stickerLayerBitmap);
            AppLogger.info("StickerLayer background size " + width + "x" + height);
            // The logo is appended after all registered stickers, so it is drawn over them.
            if (appLogoSticker != null) {
                stickers.add(appLogoSticker);
            }
            stickerCanvas.save();
            Bitmap innerBitmap;
            for (StickerView sticker : stickers) {
                // Layers hidden in the layer list are left out of the saved image.
                if (sticker.getVisibility() != View.VISIBLE) continue;
                // Each sticker renders its own bitmap at the given scale, drawn at the origin and
                // recycled at once to keep memory use down.
                innerBitmap = sticker.createScaledBitmap(scale);
                if (null == innerBitmap) {
                    continue;
                }
                AppLogger.info(TAG, "StickerLayer stickerView size:[" + sticker.getWidth() + "x" + sticker.getHeight() + "] stickerView innerBitmap size:[" + innerBitmap.getWidth() + "x" + innerBitmap.getHeight() + "] scaled:" + scale);
                stickerCanvas.drawBitmap(innerBitmap, 0, 0, null);
                innerBitmap.recycle();
            }
            stickerCanvas.restore();
            return stickerLayerBitmap;
        }
    }

    /**
     * Supplies an existing bitmap, scaled to the background size, as the overlay for setImage.
     */
    private final class BitmapRenderer implements BitmapCreator {
        Bitmap bitmap = null;

        public BitmapRenderer(Bitmap bm) {
            bitmap = bm;
        }

        @Override
        public Bitmap create(int width, int height, float scale) {
            // The source bitmap is recycled once a scaled copy exists. At the target size it may
            // come back itself, and renderComposite recycles it after drawing.
            Bitmap newBm = Bitmap.createScaledBitmap(bitmap, width, height, false);
            if (bitmap != null && bitmap != newBm) {
                bitmap.recycle();
            }
            return newBm;
        }
    }

    /**
     * 清除所有贴纸
     */
    public void clearStickers() {
        // Removes every view in the layer, the logo included, and then empties the registry, whose
        // listener updates the buttons for the new count.
        if (stickerLayer != null) {
            stickerLayer.removeAllViews();
        }
        getStickerManager().clear();
    }

    /**
     * 取消对StickerView 的选中状态
     */
    public void deselectSticker() {
        // Clears focus on all stickers and then sets the selection to null, which hides the menus.
        getStickerManager().disableAllFocus();
        selectSticker(null);
    }

    /**
     * 利用保存的贴纸图案渲染背景
     *
     * @return 渲染的结果
     */
    public Bitmap renderResult() {
        // Bakes the stickers into the photo shown in photoView and then removes them, so later
        // edits and saves start from the merged image.
        BitmapCreator creator = new StickerLayerRenderer();
        Bitmap bmOverlay = renderComposite(creator);
        if (bmOverlay != null && bmOverlay.getWidth() > 0 && bmOverlay.getHeight() > 0) {
            photoView.setImageBitmap(bmOverlay);
        }
        clearStickers();
        return bmOverlay;
    }

    public Bitmap getPhotoBitmap() {
        // Converts whatever drawable photoView holds now, so it reflects any result set by
        // setImage or renderResult.
        return BitmapUtils.drawableToBitmap(photoView.getDrawable());
    }

    public void removeAddedStickers() {

        // Removes the stickers pasted in the current stamp session and clears the selection; ids
        // whose view never arrived are skipped.
        if (addedStickerIds != null && addedStickerIds.size() > 0) {
            for (String id : addedStickerIds) {
                StickerView widget = getStickerManager().findWidget(id);
                if (widget != null) {
                    stickerLayer.removeView(widget);
                    getStickerManager().remove(id);
                }
            }
            selectedSticker = null;
        }
    }

    /**
     * The layer's bounds in its parent's coordinates, built from the margins and size set in
     * layoutStickerContainer.
     */
    public Rect getStickerRect() {
        FrameLayout.LayoutParams stickerLp = (FrameLayout.LayoutParams) stickerLayer.getLayoutParams();
        Rect rect = new Rect();
        rect.left = stickerLp.leftMargin;
        rect.top = stickerLp.topMargin;
        rect.right = stickerLp.leftMargin + stickerLp.width;
        rect.bottom = stickerLp.topMargin + stickerLp.height;
        return rect;
    }

    public void removeSticker(String id) {
        // An unknown id gives a null widget, which onDelete ignores.
        onDelete(getStickerManager().findWidget(id));
    }

    /**
     * Wraps the URI in a UriMark and adds it like any new mark; loading its bitmap is left to
     * MarkTask.
     */
    public void addUriMark(String uriString) {
        UriMark mark = new UriMark();
        mark.setUri(uriString);
        addMark(mark);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.workplace) {
            deselectSticker();
        }
    }

    private void applyWorkplaceOverlay() {
        // Runs only once the workplace has been measured; it fills a workplace-sized bitmap with
        // the paint's shader, made with a 24 dp size, at alpha 150, and sets it as the workplace
        // background.
        if (workplace.getWidth() > 0 && workplace.getHeight() > 0) {
            Paint paint = com.flask.colorpicker.a.b_2.a().a();
            paint.setShader(com.flask.colorpicker.a.b_2.a(DisplayUtils.dpToPx(getContext(), 24)));
            Bitmap bitmap = Bitmap.createBitmap(workplace.getWidth(), workplace.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setAlpha(150);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            ViewCompat.setBackground(workplace, drawable);
        }
    }

    private final class PanelViews {
        View editButton;
        View colorButton;
        View copyButton;
        View saveButton;
        View cancelButton;
        View questionButton;
        AlphaSlider alphaSlider;
        RadioGroup alignHorizontalGroup;
        RadioGroup alignVerticalGroup;
        TextView alphaText;
        View expandButton;
        View rightMenu;
        View layersButton;

        /**
         * The first six views are looked up in the passed parent, the rest through the fragment's
         * findView.
         */
        PanelViews(View parent) {
            editButton = parent.findViewById(R.id.action_edit);
            colorButton = parent.findViewById(R.id.action_edit_color);
            copyButton = parent.findViewById(R.id.action_copy);
            saveButton = parent.findViewById(R.id.action_save);
            cancelButton = parent.findViewById(R.id.action_cancel);
            questionButton = parent.findViewById(R.id.action_question);
            alphaSlider = findView(R.id.v_alpha_slider);
            alignHorizontalGroup = findView(R.id.radio_align_h);
            alignVerticalGroup = findView(R.id.radio_align_v);
            alphaText = findView(R.id.tv_alpha);
            expandButton = findView(R.id.btn_expand);
            rightMenu = findView(R.id.layout_right_menu);
            layersButton = findView(R.id.btn_layers);
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        // Background color used for this screen.
        return R.color.edit_photo_background;
    }
}
