/*
 * Base for the TextMark, BitmapMark, UriMark and TileMark kinds. It holds their shared placement
 * and display state: offsets, alpha, rotation, padding, size bounds, type, flags, a bitmap and a
 * random UUID. Subclasses implement setup, can shrink loaded bitmaps with fitBounds, and pass the
 * shared fields through writeBase and readBase in a fixed order.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.UUID;

public abstract class Watermark {
    protected int type;
    protected Bitmap bitmap;

    private boolean visible = true;
    private boolean locked = false;
    private boolean enabled = true;
    protected float offsetX = 0;
    protected float offsetY = 0;
    protected int alpha = 0;
    protected int rotation = 0;
    protected int padding = 0;
    protected int maxWidth = 0;
    protected int maxHeight = 0;
    /**
     * Each instance gets a fresh random value, copies included, because the copy constructor does
     * not take over uuid.
     */
    protected String uuid = UUID.randomUUID().toString();

    public Watermark() {
    }

    public boolean getLocked() {
        return locked;
    }

    public abstract void setup(Context context);

    /**
     * Copies only alpha, rotation and the offsets; type, bitmap, flags, padding and size bounds
     * keep their defaults.
     */
    public Watermark(Watermark other) {
        this();
        this.setAlpha(other.getAlpha());
        this.setRotation(other.getRotation());
        this.setOffsetX(other.getOffsetX());
        this.setOffsetY(other.getOffsetY());
    }

    /**
     * Checks the runtime type in this order, and returns null for a null argument or any other
     * Watermark subclass.
     */
    public static Watermark copy(Watermark wm) {
        if (wm instanceof TextMark) return new TextMark((TextMark) wm);
        if (wm instanceof BitmapMark) return new BitmapMark((BitmapMark) wm);
        if (wm instanceof UriMark) return new UriMark((UriMark)wm);
        if (wm instanceof TileMark) return new TileMark((TileMark)wm);
        return null;
    }

    /**
     * Built from hashCode rather than uuid, so two objects with the same uuid can have different
     * hash ids.
     */
    public String getHashId() {
        return Integer.toString(this.hashCode());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Clearing the field makes a second call do nothing, and getBitmap returns null afterwards.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getType() {
        return type;
    }

    public boolean getVisible() {
        return this.visible;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }


    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRotation() {
        return rotation;
    }


    public boolean getEnabled() {
        return enabled;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Writes the fields the subclasses' parcels share; readBase reads them back in this order.
     */
    protected void writeBase(Parcel dest) {
        // visible and locked are not written, so a reader keeps whatever values its own object
        // holds for them.
        dest.writeInt(type);
        dest.writeString(uuid);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(alpha);
        dest.writeInt(rotation);
        dest.writeInt(padding);
        dest.writeInt(maxWidth);
        dest.writeInt(maxHeight);
        dest.writeInt(enabled ? 1 : 0);
    }

    protected void readBase(Parcel in) {
        type = in.readInt();
        uuid = in.readString();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        alpha = in.readInt();
        rotation = in.readInt();
        padding = in.readInt();
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        // Any value other than 1 reads back as false.
        enabled = in.readInt() == 1;
    }

    /**
     * Scales a loaded bitmap down to fit maxWidth and maxHeight (a bound of 0 is no bound).
     */
    protected Bitmap fitBounds(Bitmap source) {
        // The width sets the ratio first, then the scaled height is checked. A 1000x400 source
        // with bounds 500 and 100 gives 0.5; the height would be 200 > 100, so the ratio becomes
        // 0.25 and the result is 250x100.
        if (source == null) return null;
        float scale = 1;
        if (maxWidth > 0 && source.getWidth() > maxWidth) scale = maxWidth * 1f / source.getWidth();
        if (maxHeight > 0 && source.getHeight() * scale > maxHeight) scale = maxHeight * 1f / source.getHeight();
        // A source already within bounds is returned as it is; the method never enlarges.
        if (scale >= 1) return source;
        // Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects sizes of
        // zero.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // The source is recycled only when a new bitmap was made. Callers must then keep only the
        // returned bitmap.
        if (scaled != source) source.recycle();
        return scaled;
    }
}
