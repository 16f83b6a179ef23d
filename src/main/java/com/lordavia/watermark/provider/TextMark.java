/*
 * Describes styled text and renders it to a bitmap. setup measures the text with a TextPaint,
 * wraps it in a StaticLayout and draws it onto a new ARGB_8888 bitmap sized for padding and
 * shadow. Setter changes show only after setup or build runs again, and build calls recycle first.
 * Several setter pairs write the same field under two names, so both names change one value. The
 * parcel holds three strings, then ten ints, then seven booleans, and the parcel constructor must
 * read them in that order.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A text watermark (type 0). setup/build renders the text with its style into the bitmap. The
 * fragments and the database name several fields differently; both names are kept.
 */
public class TextMark extends Watermark implements Parcelable {
    private String text;
    private int textColor = Color.BLACK;
    private int textSize = 50;
    /**
     * Values are 0 for normal, 1 for opposite and 2 for centre, as setup maps them to
     * Layout.Alignment; any other value falls back to normal.
     */
    private int align = 0;
    /**
     * Holds Typeface style bits (BOLD, ITALIC), which setBold and setItalic combine.
     */
    private int textStyle = 0;
    private String fontName;
    private boolean backgroundEnabled = false;
    private int backgroundColor = Color.WHITE;
    /**
     * Only the value 2 changes what setup does: it forces the text width to maxWidth minus padding
     * and shadow even when the text is short.
     */
    private int widthMode = 1;
    private boolean shadowEnabled = false;
    private int shadowColor = Color.GRAY;
    /**
     * Blur radius in px. When the shadow is on, setup raises it to at least 1.
     */
    private int shadowBlur = 5;
    private boolean draft = false;
    private boolean editable = true;
    private boolean deletable = false;
    private boolean custom = true;
    private boolean quote = false;
    private int strokeWidth = 0;
    private int tintColor = 0;
    private String code;

    public TextMark() {
        type = 0;
    }

    /**
     * Copies each field by hand, including the ids and maxWidth. A new field must be added here
     * and to both parcel methods, or copies and parcels will drop it.
     */
    public TextMark(TextMark other) {
        super(other);
        type = 0;
        uuid = other.uuid;
        padding = other.padding;
        maxWidth = other.maxWidth;
        text = other.text;
        textColor = other.textColor;
        textSize = other.textSize;
        align = other.align;
        textStyle = other.textStyle;
        fontName = other.fontName;
        backgroundEnabled = other.backgroundEnabled;
        backgroundColor = other.backgroundColor;
        widthMode = other.widthMode;
        shadowEnabled = other.shadowEnabled;
        shadowColor = other.shadowColor;
        shadowBlur = other.shadowBlur;
        draft = other.draft;
        editable = other.editable;
        deletable = other.deletable;
        custom = other.custom;
        quote = other.quote;
        strokeWidth = other.strokeWidth;
        tintColor = other.tintColor;
        code = other.code;
    }

    protected TextMark(Parcel in) {
        readBase(in);
        text = in.readString();
        fontName = in.readString();
        code = in.readString();
        // The array lengths must match what writeToParcel wrote, because readIntArray throws when
        // the stored length differs.
        int[] ints = new int[10];
        in.readIntArray(ints);
        textColor = ints[0];
        textSize = ints[1];
        align = ints[2];
        textStyle = ints[3];
        backgroundColor = ints[4];
        widthMode = ints[5];
        shadowColor = ints[6];
        shadowBlur = ints[7];
        strokeWidth = ints[8];
        tintColor = ints[9];
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        backgroundEnabled = flags[0];
        shadowEnabled = flags[1];
        draft = flags[2];
        editable = flags[3];
        deletable = flags[4];
        custom = flags[5];
        quote = flags[6];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        dest.writeString(text);
        dest.writeString(fontName);
        dest.writeString(code);
        // The index order here is the layout the parcel constructor reads. Inserting a value in
        // the middle shifts every later index on the reading side.
        dest.writeIntArray(new int[]{textColor, textSize, align, textStyle, backgroundColor, widthMode,
                shadowColor, shadowBlur, strokeWidth, tintColor});
        dest.writeBooleanArray(new boolean[]{backgroundEnabled, shadowEnabled, draft, editable, deletable,
                custom, quote});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextMark> CREATOR = new Creator<TextMark>() {
        @Override
        public TextMark createFromParcel(Parcel in) {
            return new TextMark(in);
        }

        @Override
        public TextMark[] newArray(int size) {
            return new TextMark[size];
        }
    };

    /**
     * fontPath is empty for the default face, a family name such as "sans-serif", or a font file
     * path or file:// URI.
     */
    public static Typeface getTypeface(Context context, String fontPath) {
        if (TextUtils.isEmpty(fontPath)) return Typeface.DEFAULT;
        try {
            if (fontPath.startsWith("file://")) return Typeface.createFromFile(fontPath.substring(7));
            if (fontPath.startsWith("/")) return Typeface.createFromFile(fontPath);
            return Typeface.create(fontPath, Typeface.NORMAL);
        } catch (RuntimeException e) {
            // If the font file is missing or unreadable, createFromFile throws, and the default
            // face is used instead of failing the render.
            return Typeface.DEFAULT;
        }
    }

    @Override
    public void setup(Context context) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The loaded face is created again with the style bits, so bold or italic is applied on
        // top of any font, including a file font.
        paint.setTypeface(Typeface.create(getTypeface(context, fontName), textStyle));
        // The shadow radius also reserves a margin on each side. It is at least 1 because
        // setShadowLayer removes the shadow when the radius is 0, so blur 0 would otherwise switch
        // the shadow off.
        int shadow = shadowEnabled ? Math.max(1, shadowBlur) : 0;
        if (shadowEnabled) {
            paint.setShadowLayer(shadow, 0, 0, shadowColor);
        }
        String content = text == null ? "" : text;
        // Margin added on both sides. For example, padding 10 and shadow 5 add 30 px to both the
        // width and the height.
        int extra = 2 * (padding + shadow);
        int width = (int) Math.ceil(Layout.getDesiredWidth(content, paint));
        // Example: text measuring 400 px with extra 30 and maxWidth 300 gives 430 > 300, so width
        // becomes 270 and StaticLayout wraps the lines. In mode 2, width is 270 even for short
        // text. A maxWidth of 0 or less means no limit.
        if (maxWidth > 0 && (width + extra > maxWidth || widthMode == 2)) {
            width = maxWidth - extra;
        }
        // A small maxWidth can push width to zero or below (maxWidth 20 with extra 30 gives -10).
        // Clamping to 1 keeps the layout and bitmap sizes positive.
        width = Math.max(1, width);
        Layout.Alignment alignment = align == 1 ? Layout.Alignment.ALIGN_OPPOSITE
                : align == 2 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
        // The spacing multiplier is 1 with no added spacing and no font padding, so the height
        // comes only from the wrapped lines.
        StaticLayout layout = new StaticLayout(content, paint, width, alignment, 1f, 0f, false);
        // The bitmap is the text area plus the margin on each axis. Empty text still gets a
        // content area at least 1 px high.
        bitmap = Bitmap.createBitmap(width + extra, Math.max(1, layout.getHeight()) + extra, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (backgroundEnabled) {
            // The background colour fills the whole bitmap, including the padding and shadow
            // margin.
            canvas.drawColor(backgroundColor);
        }
        // Moves the drawing origin so the padding and shadow margin surround the text on every
        // side.
        canvas.translate(padding + shadow, padding + shadow);
        layout.draw(canvas);
    }

    /**
     * Use this after edits to a mark that already holds a bitmap: recycle runs before setup
     * replaces the bitmap field.
     */
    public void build(Context context) {
        recycle();
        setup(context);
    }

    /**
     * A mark read from the database keeps its stored _code, so saving an edit updates its own row.
     */
    @Override
    public String getHashId() {
        return code != null ? code : super.getHashId();
    }

    public void setHashId(String code) {
        this.code = code;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the text, so marks with the same text but different styles
        // share a hash. Null text hashes to 0.
        return text == null ? 0 : text.hashCode();
    }

    public String getId() {
        return getUuid();
    }

    public void setId(String id) {
        setUuid(id);
    }

    public void setSize(int size) {
        setMaxWidth(size);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlignment() {
        return align;
    }

    public void setAlignment(int align) {
        this.align = align;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setBold(boolean bold) {
        // Sets or clears only the BOLD bit. For example, from ITALIC (2), setBold(true) gives
        // BOLD_ITALIC (3), and setBold(false) returns it to 2.
        textStyle = bold ? textStyle | Typeface.BOLD : textStyle & ~Typeface.BOLD;
    }

    public void setItalic(boolean italic) {
        // Uses the same bit logic as setBold, applied to the ITALIC bit only, so bold is kept.
        textStyle = italic ? textStyle | Typeface.ITALIC : textStyle & ~Typeface.ITALIC;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getTextFacePath() {
        return fontName;
    }

    public void setTextFacePath(String path) {
        this.fontName = path;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBackgroundEnabled(boolean enabled) {
        this.backgroundEnabled = enabled;
    }

    public boolean isUseBackground() {
        return backgroundEnabled;
    }

    public void setUseBackground(boolean enabled) {
        this.backgroundEnabled = enabled;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getTextBackgroundColor() {
        return backgroundColor;
    }

    public void setTextBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * 1 auto width, 2 full width.
     */
    public int getWidthMode() {
        return widthMode;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    public int getWidthStyle() {
        return widthMode;
    }

    public void setWidthStyle(int widthMode) {
        this.widthMode = widthMode;
    }

    /**
     * Also reads widthMode, because no separate background style is stored.
     */
    public int getBackgroundStyle() {
        return widthMode;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public boolean isUseShadow() {
        return shadowEnabled;
    }

    public void setUseShadow(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(int shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * The database's "visible" column: true for the user's own marks, false for picked keywords
     * (setCustom(false)), which then show among the recent texts.
     */
    public boolean isVisible() {
        return custom;
    }

    public void setVisible(boolean visible) {
        this.custom = visible;
    }

    public void setCustom(boolean custom) {
        // Writes the same field as setVisible.
        this.custom = custom;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }
}
