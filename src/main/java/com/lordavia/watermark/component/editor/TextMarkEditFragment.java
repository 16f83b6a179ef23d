/*
 * Runs the screen that creates or edits one text watermark, with a three-tab pager for text style,
 * font and background over a live preview image. Every control writes into the single `mark`
 * field, either at once from its listener or in one pass through `collectMarkFromUi`, and each
 * change ends in `refreshPreview`, which renders a copy of the mark on a background task and shows
 * the bitmap. `initViews` finds the views and starts loading fonts. Only when the fonts arrive
 * does `bindMark` push the mark into the controls, and after that the change listeners are
 * attached. Colors come back through `onColorPicked` using the request codes set in `onClick`, and
 * imported fonts come back through `onFontImported`. Saving either hands an edited copy to the
 * editor callback or stores the mark on a background task and then notifies the callback.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.listener.OnItemClickListener;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontAdapter;
import com.lordavia.watermark.cache.FontItem;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.util.BitmapUtils;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.KeyboardUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.util.ToastUtils;
import com.lordavia.watermark.widget.CombineSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextMarkEditFragment extends BaseWatermarkFragment implements View.OnClickListener {

    /**
     * The one mark that every control edits. It comes from the arguments or is a new draft made in
     * `initViews`, each preview task renders a copy of it, and it is recycled in `onDestroy`.
     */
    private TextMark mark;
    /**
     * True only when the arguments carried a mark; it picks the title, whether the keyboard opens,
     * and which branch the save paths take.
     */
    private boolean isEditing = false;

    private EditText markText;
    private RadioGroup alignGroup;
    private RadioGroup textStyleGroup;
    private RadioGroup sizeGroup;
    private ImageView previewImage;
    private View textBackgroundView;

    private View textColorView;
    private View shadowColorView;
    private Switch shadowSwitch;
    private CombineSeekBar shadowBlurSeek;

    private ViewPager pager;

    /**
     * Read from the arguments alongside the mark, so it stays 0 whenever no mark was passed; the
     * save paths compare it with 0, 3 and 4.
     */
    private int markType = 0;
    private View backgroundColorView;
    private RadioGroup widthGroup;
    private CombineSeekBar paddingSeek;
    private Switch backgroundSwitch;
    /**
     * Created in `setupFontList`. Once the fonts load, position 0 holds a null entry that acts as
     * the add-font item, and imported fonts are inserted at 1.
     */
    private FontAdapter fontAdapter = null;

    /**
     * Arguments are attached only for a non-null mark, so a null mark also drops `markType`, and
     * `initViews` then treats the screen as a new mark with type 0.
     */
    public static Fragment newInstance(final TextMark mark, int markType) {
        TextMarkEditFragment fragment = new TextMarkEditFragment();

        if (mark != null) {
            final Bundle args = new Bundle();
            args.putParcelable("data", mark);
            args.putInt("_type", markType);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_text_edit;
    }

    @Override
    @Nullable
    protected void initViews(final Bundle savedInstanceState) {
        // The "data" key decides whether the screen is editing; "_type" is read only when a mark
        // was supplied with it.
        if (getArguments() != null && getArguments().containsKey("data")) {
            mark = getArguments().getParcelable("data");
            markType = getArguments().getInt("_type");
        }
        isEditing = (mark != null);

        int titleRes = isEditing ? R.string.edit_text_mark : R.string.create_text_mark;
        final TextView titleView = (TextView) findView(R.id.action_title);
        titleView.setText(titleRes);

        // 返回按钮
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // 判断是否是编辑，如果是创建使用默认草稿
        if (mark == null) {
            // The new mark is flagged as a draft so that `saveMark` always sends it through
            // `SaveMarkTask` rather than the edit-only callback branch.
            mark = new TextMark();
            mark.setDraft(true);
            // The size is converted from dp to pixels for the current screen; for example, 300 dp
            // at a density of 2 gives 600 px.
            final int textSize = DisplayUtils.dpToPx(getContext(), 300.0F);
            mark.setSize(textSize);
            mark.setText(getString(R.string.app_name));
        }

        // 设置标签页
        pager = (ViewPager) findView(R.id.pager);
        // With three pages, a limit of 2 keeps every page attached at once, so the pager never
        // asks `TextPagerAdapter` to destroy one.
        pager.setOffscreenPageLimit(2);
        PagerAdapter adapter = new TextPagerAdapter();
        pager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); // 页面标签较多，显示不全时可以滑动显示
        tabLayout.setupWithViewPager(pager);

        // 保存按钮
        findView(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMark();
            }
        });

        // These must run before `loadFonts`, because `onFontsLoaded` and `bindMark` use the views
        // and the adapter that they set up.
        initTextControls();
        setupFontList();
        initBackgroundControls();

        // The keyboard opens only when creating a mark, so that the user can type the text at
        // once.
        if (!isEditing) {
            KeyboardUtils.showKeyboard(getContext(), markText);
        }

        // Binding the mark and attaching the listeners wait for this task to finish, so controls
        // changed before then do not yet update the mark.
        loadFonts();

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "文字水印编辑");
    }

    /**
     * Only hides the keyboard and reports the back press as handled; it does not leave the screen
     * itself. `onSaveFinished` calls it for the same keyboard cleanup.
     */
    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(getContext(), markText);
        return true;
    }

    /**
     * Each color swatch opens the picker with its current color. Request codes 6 (text), 8
     * (shadow) and 7 (background) are the same flags that `onColorPicked` tests.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        int requestCode = 0;
        if (view.getId() == R.id.img_text_color) {
            intent = createColorPickerIntent(mark.getTextColor());
            requestCode = 6;
            getActivity().startActivityForResult(intent, requestCode);
        } else if (view.getId() == R.id.img_shadow_color) {
            intent = createColorPickerIntent(mark.getShadowColor());
            requestCode = 8;
            getActivity().startActivityForResult(intent, requestCode);
        } else if (view.getId() == R.id.img_text_background) {
            int bgColor = mark.getBackgroundColor();
            // A stored background color of 0 opens the picker at white instead of at 0.
            intent = createColorPickerIntent(bgColor == 0 ? Color.WHITE : bgColor);
            // Alpha editing is turned on only for the background color, not for the text or shadow
            // colors.
            intent.putExtra("args_use_alpha", true);
            requestCode = 7;
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 应用颜色选择器返回的颜色，flag 与请求码一致
     */
    public void onColorPicked(int color, int flag) {
        // The swatch view gets the same color because `collectMarkFromUi` reads the background
        // color back from the swatch's drawable.
        if (flag == 6) {
            mark.setTextColor(color);
            textColorView.setBackgroundColor(color);
        } else if (flag == 7) {
            mark.setBackgroundColor(color);
            backgroundColorView.setBackgroundColor(color);
        } else if (flag == 8) {
            mark.setShadowColor(color);
            shadowColorView.setBackgroundColor(color);
        }
        // False, because the chosen color has already been written into the mark.
        refreshPreview(false);
    }

    /**
     * Takes the font name from the last path segment without its extension, so ".../Roboto.ttf"
     * gives "Roboto". The font is stored in the database and then shown in the list.
     */
    public void onFontImported(Uri uri) {
        String name = uri.getLastPathSegment();
        int index = name.lastIndexOf(".");
        name = name.substring(0, index);
        getDatabase().addFont(name, uri.toString());

        FontItem.FontEntry entry = new FontItem.FontEntry(name, uri.toString());
        entry.custom = true;
        // Index 1 places the new font right after the add-font item at position 0, ahead of the
        // fonts that were already listed.
        fontAdapter.addItem(1, entry);
        fontAdapter.notifyItemInserted(1);
    }

    private void initTextControls() {
        markText = (EditText) findView(R.id.tv_mark);
        // Only the after-change hook does anything; it defers the re-render instead of rendering
        // on every keystroke.
        markText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scheduleTextUpdate();
            }
        });

        alignGroup = (RadioGroup) findView(R.id.radio_align);
        textStyleGroup = (RadioGroup) findView(R.id.radio_text_style);
        sizeGroup = (RadioGroup) findView(R.id.radio_text_size);
        previewImage = (ImageView) findView(R.id.image_preview);
        textBackgroundView = findView(R.id.view_text_background);

        textColorView = findView(R.id.img_text_color);
        textColorView.setOnClickListener(this);
        shadowColorView = findView(R.id.img_shadow_color);
        shadowColorView.setOnClickListener(this);

        shadowSwitch = (Switch) findView(R.id.switch_shadow);
        shadowBlurSeek = (CombineSeekBar) findView(R.id.seek_shadow_blur);
        // Shadow blur is limited to a range of 5 to 20, and the end labels show those same bounds.
        shadowBlurSeek.setMin(5.0F);
        shadowBlurSeek.setMax(20.0F);
        shadowBlurSeek.setMinText(Integer.toString(5));
        shadowBlurSeek.setMaxText(Integer.toString(20));
    }

    private void initBackgroundControls() {
        backgroundColorView = findView(R.id.img_text_background);
        backgroundColorView.setOnClickListener(this);
        widthGroup = (RadioGroup) findView(R.id.radio_text_width);
        paddingSeek = (CombineSeekBar) findView(R.id.seek_text_padding);
        paddingSeek.setMin(0.0F);
        // The padding limit is 20 dp in pixels, so at a density of 3 it is 60, and the max label
        // shows "60".
        int maxPaddingValue = DisplayUtils.dpToPx(getContext(), 20.0F);
        paddingSeek.setMax(maxPaddingValue);
        paddingSeek.setMinText("0");
        paddingSeek.setMaxText(Integer.toString(maxPaddingValue));
        backgroundSwitch = (Switch) findView(R.id.switch_background);
    }

    /**
     * The task holds the fragment only weakly. Its result reaches `onFontsLoaded` on the UI
     * thread, where the mark is bound and the listeners are attached.
     */
    private void loadFonts() {
        LoadFontsTask task = new LoadFontsTask(this);
        TaskUtils.executeTask(task);
    }

    /**
     * Runs on the font task's background thread. Custom fonts from the database are kept only when
     * their URI has a "file" scheme (case ignored) and the file still exists. Entries that are not
     * custom are not copied, and the built-in fonts are added after the kept custom ones.
     */
    private List<FontItem.FontEntry> collectFontItems() {
        List<FontItem.FontEntry> fonts = getDatabase().getFonts();
        List<FontItem.FontEntry> result = new ArrayList<>();
        for (FontItem.FontEntry font : fonts) {
            // check if the files are there
            if (font.custom) {
                Uri uri = Uri.parse(font.uri);
                if (uri.getScheme().equalsIgnoreCase("file")) {
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        result.add(font);
                    }
                }
            }
        }

        result.addAll(FontItem.getBuiltinFonts());
        fonts.clear();

        return result;
    }

    private void setupFontList() {
        fontAdapter = new FontAdapter(getContext());
        RecyclerView fonts = (RecyclerView) findView(R.id.text_style_fonts);
        fonts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fonts.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item at position 0 is the add-font entry added by `onFontsLoaded`; any
                // other row becomes the selection and triggers a full re-read of the controls.
                if (position == 0 && fontAdapter.getItem(position) == null) {
                    // add icon
                    closeTextInput();
                } else {
                    fontAdapter.setSelectedPosition(position);
                    onStyleChanged();
                }
            }
        });
    }

    /**
     * Hides the keyboard and then asks the editor callback to pick a font file. Does nothing
     * further if there is no callback; the picked font comes back through `onFontImported`.
     */
    private void closeTextInput() {
        KeyboardUtils.hideKeyboard(getContext(), markText);
        if (getEditorCallback() != null) {
            getEditorCallback().pickFontFile();
        }
    }

    /**
     * Radio groups lead to `onStyleChanged`, which re-reads every control. Seek bars and switches
     * write only their own field, identified by their view id.
     */
    private void setupListeners() {
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onStyleChanged();
            }
        };
        alignGroup.setOnCheckedChangeListener(listener);
        textStyleGroup.setOnCheckedChangeListener(listener);
        sizeGroup.setOnCheckedChangeListener(listener);
        widthGroup.setOnCheckedChangeListener(listener);

        paddingSeek.setOnValueChangeListener(new SeekBarListener(paddingSeek));
        shadowBlurSeek.setOnValueChangeListener(new SeekBarListener(shadowBlurSeek));
        backgroundSwitch.setOnCheckedChangeListener(new SwitchListener(backgroundSwitch));
        shadowSwitch.setOnCheckedChangeListener(new SwitchListener(shadowSwitch));
    }

    /**
     * Returns early if the fragment is no longer attached, because a task can finish after the
     * screen has gone.
     */
    private void onFontsLoaded(List<FontItem.FontEntry> fonts) {
        if (!isAdded()) {
            return;
        }

        fontAdapter.setFonts(fonts);
        // Inserts the null add-font entry at the top of the list that `setFonts` received.
        fontAdapter.addItem(0, null);
        fontAdapter.notifyDataSetChanged();

        // Binding runs before the listeners are attached, so the `check` and `setChecked` calls
        // inside `bindMark` do not each start a render.
        bindMark(mark);
        setupListeners();
    }

    /**
     * Pushes every field of the mark into the controls and then renders the preview once. Setting
     * the text also fires the text watcher, which schedules a delayed text update.
     */
    private void bindMark(final TextMark textMark) {
        if (textMark == null) {
            return;
        }

        markText.setText(textMark.getText());
        final int size = textMark.getTextSize();
        // Maps the stored size to a button: up to 50 is small, 51 to 75 is middle, and anything
        // larger is bigger. For example, 60 checks middle, and 600 checks bigger.
        if (size <= 50) {
            sizeGroup.check(R.id.radio_size_small);
        } else if (size > 50 && size <= 75) {
            sizeGroup.check(R.id.radio_size_middle);
        } else {
            sizeGroup.check(R.id.radio_size_bigger);
        }

        // The codes are 0 for left, 1 for right and 2 for center, the reverse of the mapping in
        // `collectMarkFromUi`. Any other value leaves the group as it was.
        switch (textMark.getAlign()) {
            case 0:
                alignGroup.check(R.id.radio_align_left);
                break;
            case 1:
                alignGroup.check(R.id.radio_align_right);
                break;
            case 2:
                alignGroup.check(R.id.radio_align_center);
                break;
        }

        switch (textMark.getTextStyle()) {
            case 0:
                textStyleGroup.check(R.id.radio_text_style_normal);
                break;
            case 1:
                textStyleGroup.check(R.id.radio_text_style_bold);
                break;
            case 2:
                textStyleGroup.check(R.id.radio_text_style_italic);
                break;
            case 3:
                textStyleGroup.check(R.id.radio_text_style_bold_italic);
                break;
        }

        textColorView.setBackgroundColor(textMark.getTextColor());
        // Selects the font that matches the stored font name, so that `getSelectedFontName`
        // returns it again when the controls are read back.
        fontAdapter.selectFontByName(textMark.getFontName());
        backgroundSwitch.setChecked(mark.isBackgroundEnabled());
        backgroundColorView.setBackgroundColor(textMark.getBackgroundColor());
        paddingSeek.setValue(textMark.getPadding());
        // Width mode 1 is auto and 2 is full; any other value leaves the width group unchecked.
        switch (textMark.getWidthMode()) {
            case 1: widthGroup.check(R.id.radio_width_auto); break;
            case 2: widthGroup.check(R.id.radio_width_full); break;
        }
        shadowSwitch.setChecked(textMark.isShadowEnabled());
        shadowColorView.setBackgroundColor(textMark.getShadowColor());
        shadowBlurSeek.setValue(textMark.getShadowBlur());

        refreshPreview(false);
    }

    /**
     * `mustBind` is true only from `onStyleChanged`. The other callers have already written their
     * change into the mark, so a full re-read is not needed.
     */
    private void refreshPreview(boolean mustBind) {
        if (!isAdded()) {
            return; // avoid no activity
        }

        if (mustBind) {
            collectMarkFromUi();
        }
        textBackgroundView.setVisibility(View.GONE);

        // The color that decides the backdrop is the background color when the background is on,
        // and the text color otherwise.
        int brightColor = mark.isBackgroundEnabled() ? mark.getBackgroundColor() : mark.getTextColor();
        // A result of 0.8 or higher for that color selects the dark preview backdrop; any lower
        // result selects the light one.
        final int backdropRes = com.flask.colorpicker.d.b(brightColor) >= 0.8 ? R.color.preview_mark_background_dark : R.color.preview_mark_background_light;
        final Resources resources = getResources();
        previewImage.setBackgroundColor(ResourcesCompat.getColor(resources, backdropRes, null));
        // The band behind the text is kept only for full-width mode with the background on. It
        // stays transparent until `applyPreview` gives it its color and position.
        textBackgroundView.setVisibility(mark.getWidthMode() == 2 && mark.isBackgroundEnabled() ? View.VISIBLE : View.INVISIBLE);
        textBackgroundView.setBackgroundColor(Color.TRANSPARENT);
        updatePreviewAsync();
    }

    /**
     * The "_caller" and "_color" extras name this fragment and give the picker its starting color.
     */
    private Intent createColorPickerIntent(int color) {
        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
        intent.putExtra("_caller", "TextMarkEditFragment");
        intent.putExtra("_color", color);
        return intent;
    }

    /**
     * A `Handler` made with no arguments is tied to the looper of the thread that builds the
     * fragment, so the text update runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable updateTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns at once if there is no mark.
            if(mark == null) return;

            String text = markText.getText().toString();
            // Clearing the field shows the app name in the preview but leaves the text box empty.
            text = TextUtils.isEmpty(text) ? getString(R.string.app_name) : text;

            mark.setText(text);

            refreshPreview(false);
        }
    };

    /**
     * Each edit cancels the pending update and posts it again, so typing three characters within a
     * second gives a single render, one second after the last key.
     */
    private void scheduleTextUpdate() {
        handler.removeCallbacks(updateTextRunnable);
        handler.postDelayed(updateTextRunnable, 1000); // 修改文字1秒后重新渲染
    }

    /**
     * Used for radio groups and font selection, whose values exist only in the views, so the mark
     * must be rebuilt from the UI.
     */
    private void onStyleChanged() {
        refreshPreview(true);
    }

    private void updatePreviewAsync() {
        RenderPreviewTask task = new RenderPreviewTask(this);
        TaskUtils.executeTask(task);
    }

    /**
     * Changes the fragment's own mark in place and returns it, or returns null when the text is
     * empty, which makes `saveMark` do nothing. Shadow settings are not read here; the shadow
     * switch and blur seek bar write them into the mark directly.
     */
    private TextMark collectMarkFromUi() {
        final String text = markText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        final TextMark newMark = mark;
        newMark.setText(text);

        // Starts at 50, so if no size button is checked the mark gets the small size.
        int textSize = 50;

        switch (sizeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_size_middle: textSize = 75; break;
            case R.id.radio_size_small: textSize = 50; break;
            case R.id.radio_size_bigger: textSize = 100; break;
        }
        newMark.setTextSize(textSize);

        int align = 0;
        switch (alignGroup.getCheckedRadioButtonId()) {
            case R.id.radio_align_left: break;
            case R.id.radio_align_center: align = 2; break;
            case R.id.radio_align_right: align = 1; break;
        }
        newMark.setAlign(align);

        int style = 0;
        switch (textStyleGroup.getCheckedRadioButtonId()) {
            case R.id.radio_text_style_normal: break;
            case R.id.radio_text_style_italic: style = 2; break;
            case R.id.radio_text_style_bold: style = 1; break;
            case R.id.radio_text_style_bold_italic: style = 3; break;
        }

        newMark.setTextStyle(style);
        newMark.setFontName(fontAdapter.getSelectedFontName());

        // Starts at auto (1), so if no width button is checked the mark gets auto.
        int widthMode = 1;
        switch (widthGroup.getCheckedRadioButtonId()) {
            case R.id.radio_width_auto: break;
            case R.id.radio_width_full: widthMode = 2; break;
        }
        newMark.setWidthMode(widthMode);
        newMark.setBackgroundEnabled(backgroundSwitch.isChecked());
        // The swatch view holds the background color: `bindMark` and `onColorPicked` both set it
        // as a plain color drawable.
        if (backgroundColorView.getBackground() instanceof ColorDrawable) {
            int bgColor = ((ColorDrawable) backgroundColorView.getBackground()).getColor();
            newMark.setBackgroundColor(bgColor);
        }

        // Rounds the slider value to whole pixels, so 7.6 becomes 8.
        int padding = Math.round(paddingSeek.getValue());
        newMark.setPadding(padding);

        return newMark;
    }

    /**
     * 保存水印信息
     */
    private void saveMark() {
        // Reads the UI into `mark` first, so both branches below work with the latest control
        // values.
        final TextMark newMark = collectMarkFromUi();
        if (newMark == null) {
            return;
        }

        // Only an existing mark that is not a draft, edited with type 0, skips the database. Every
        // other case, including each new draft, is stored by `SaveMarkTask`.
        if (!newMark.isDraft() && isEditing && markType == 0) {
            if (getEditorCallback() != null) {
                // The copy gets the original id set on it explicitly, so the callback can match it
                // to the mark being edited.
                final TextMark copy = new TextMark(mark);
                copy.setId(mark.getId());
                getEditorCallback().onMarkEdited(copy);
            }
        } else {
            SaveMarkTask task = new SaveMarkTask(this);
            TaskUtils.executeTask(task);
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending text update so that it cannot run on a destroyed fragment.
        handler.removeCallbacks(updateTextRunnable);
        if(mark != null){
            mark.recycle();
        }
        super.onDestroy();
    }

    /**
     * Runs on the UI thread after the save. It picks how to notify others from `isEditing` and
     * `markType`.
     */
    private void onSaveFinished() {
        if (!isAdded()) {
            return; // prev SaveMarkTask not quit when activity is finished.
        }

        // Hides the keyboard through this fragment's own back handler, which does not pop the
        // screen.
        onBackPressed();

        if (getEditorCallback() == null) {
            return;
        }

        // New marks, and edits with type 4, show a success toast and are reported as created.
        if (!isEditing || markType == 4) {
            ToastUtils.showToast(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
            getEditorCallback().onMarkCreated(new TextMark(mark));
        } else {
            // For type 3 the controller reloads its marks and a broadcast is sent to update the
            // main view; any other edit type reports a copy with the same id as edited.
            if (markType == 3) {
                getController().reloadMarks();
                // update main view ui
                getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.markcreated"));
            } else {
                TextMark newMark = new TextMark(mark);
                newMark.setId(mark.getId());
                getEditorCallback().onMarkEdited(newMark);
            }
        }
    }

    /** fonts 标签下加载字体列表 */
    private static class LoadFontsTask extends AsyncTask<Object, Object, List<FontItem.FontEntry>> {
        /**
         * A weak reference, so a pending task does not keep a closed fragment alive.
         */
        WeakReference<TextMarkEditFragment> fragmentRef = null;
        LoadFontsTask(TextMarkEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<FontItem.FontEntry> doInBackground(Object... objects) {
            return loadInBackground(objects);
        }

        @Override
        protected void onPostExecute(List<FontItem.FontEntry> list) {
            showFonts(list);
        }

        /**
         * Returns null if the fragment has already been collected; in that case nothing is shown
         * later either.
         */
        protected List<FontItem.FontEntry> loadInBackground(Object... objects) {
            List<FontItem.FontEntry> fonts = null;
            if (fragmentRef != null) {
                TextMarkEditFragment f = fragmentRef.get();
                if (f != null) {
                    fonts = f.collectFontItems();
                }
            }

            return fonts;
        }

        /**
         * Passes the fonts on only while the fragment still exists; `onFontsLoaded` also checks
         * that it is attached.
         */
        protected void showFonts(List<FontItem.FontEntry> fonts) {
            if (fragmentRef != null) {
                TextMarkEditFragment f = fragmentRef.get();
                if (f != null) {
                    f.onFontsLoaded(fonts);
                }
            }
        }
    }

    /** 更新预览视图的任务 */
    private static class RenderPreviewTask extends AsyncTask<Object, Object, Bitmap> {
        /**
         * The task keeps its own mark copy and the application context, so rendering never touches
         * the fragment's mark or its activity.
         */
        WeakReference<TextMarkEditFragment> fragmentRef;
        TextMark mark;
        Context context;

        RenderPreviewTask(TextMarkEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // The copy is taken on the UI thread when the task is made, so later edits to `mark`
            // do not change this render.
            mark = new TextMark(fragment.mark);
            context = fragment.getContext().getApplicationContext();
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            return renderInBackground(objects);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        /**
         * Builds a copy of the fragment's mark, taken on the UI thread when the task was made, on a
         * background thread and returns its bitmap. The UI thread goes on changing its own mark,
         * and recycles it at destroy. Returns null if the fragment has been collected.
         */
        protected Bitmap renderInBackground(Object... objects) {
            Bitmap bitmap = null;
            if (fragmentRef != null) {
                TextMarkEditFragment f = fragmentRef.get();
                if (f != null) {
                    bitmap = f.renderPreviewBitmap(mark, context);
                }
            }
            return bitmap;
        }

        /**
         * Shows the bitmap only if the fragment still exists.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (fragmentRef != null) {
                TextMarkEditFragment f = fragmentRef.get();
                if (f != null) {
                    f.applyPreview(bitmap);
                }
            }
        }
    }

    /** 保存任务 */
    private static class SaveMarkTask extends AsyncTask<Object, Object, Object> {
        /**
         * Holds the fragment weakly, like the other tasks.
         */
        WeakReference<TextMarkEditFragment> fragmentRef;
        SaveMarkTask(TextMarkEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            if(fragmentRef != null){
                if(fragmentRef.get() == null){
                    return null;
                }
                // Saves the fragment's live mark rather than a copy, on the background thread.
                fragmentRef.get().getDatabase().saveTextMark(fragmentRef.get().mark);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(fragmentRef != null){
                if(fragmentRef.get() == null){
                    return;
                }
                fragmentRef.get().onSaveFinished();
            }
        }
    }

    /**
     * Sets the rendered bitmap as the preview, then places the band behind the text when it is
     * needed.
     */
    private void applyPreview(Bitmap image) {
        previewImage.setImageBitmap(image);

        // Same condition as in `refreshPreview`, so the band appears only for full-width mode with
        // the background on.
        if (mark.getWidthMode() == 2 && mark.isBackgroundEnabled()) {
            int[] bounds = BitmapUtils.getImageBounds(previewImage);
            textBackgroundView.setBackgroundColor(mark.getBackgroundColor());
            // The band fills the full width and takes the image's vertical place: `bounds[3]` sets
            // its height and `bounds[1]` its top margin.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bounds[3]);
            lp.leftMargin = 0;
            lp.topMargin = bounds[1];
            textBackgroundView.setLayoutParams(lp);
            textBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on the preview task's background thread with that task's own mark copy. It builds the
     * mark with the given context and returns its bitmap.
     */
    private Bitmap renderPreviewBitmap(TextMark mark, Context context) {
        mark.build(context);
        return mark.getBitmap();
    }

    /**
     * Serves the three pages that already exist in the layout, found by id, instead of creating
     * any new views.
     */
    private final class TextPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always three pages, which match the titles and page ids below.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            switch (index) {
                case 0:
                    return getString(R.string.text_style);

                case 1:
                    return getString(R.string.font_family);

                case 2:
                    return getString(R.string.background);
            }

            return "";
        }

        /**
         * Page 0, and any position not listed, maps to the base style page.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            int pageId;
            switch (position) {
                case 1:
                    pageId = R.id.text_style_fonts;
                    break;

                case 2:
                    pageId = R.id.text_style_background;
                    break;

                case 0:
                default:
                    pageId = R.id.text_style_base;
                    break;
            }
            // Returns a view that is already inside the pager, so the page is not added to the
            // container here.
            return view.findViewById(pageId);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works on identity because `instantiateItem` returns the page view itself.
            return view == o;
        }
    }

    /**
     * One class serves both seek bars. The target's id decides which field of the mark gets the
     * rounded value.
     */
    private final class SeekBarListener implements CombineSeekBar.OnValueChangeListener {
        private View targetView;
        SeekBarListener(View target) {
            targetView = target;
        }

        @Override
        public void onValueChanged(float value) {
            // Rounds the value, so a drag to 12.4 stores 12.
            int retVal = Math.round(value);
            if (mark != null) {
                if (targetView.getId() == R.id.seek_text_padding) {
                    mark.setPadding(retVal);
                } else if (targetView.getId() == R.id.seek_shadow_blur) {
                    mark.setShadowBlur(retVal);
                }
                refreshPreview(false);
            }
        }

        @Override
        public String formatValue(float value) {
            // The label uses the same rounding as the stored value, so what is shown matches what
            // is saved.
            return String.valueOf(Math.round(value));
        }
    }

    /**
     * One class serves both switches. The target's id decides whether the background or the shadow
     * is turned on or off.
     */
    private final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        private View targetView;
        SwitchListener(View target) {
            targetView = target;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes nothing when there is no mark; otherwise it writes the flag into the mark
            // and re-renders without re-reading the other controls.
            if (mark != null) {
                if (targetView.getId() == R.id.switch_background) {
                    mark.setBackgroundEnabled(isChecked);
                } else if (targetView.getId() == R.id.switch_shadow) {
                    mark.setShadowEnabled(isChecked);
                }
                refreshPreview(false);
            }
        }
    }
}
