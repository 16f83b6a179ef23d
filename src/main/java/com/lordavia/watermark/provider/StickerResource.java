/*
 * Holds one sticker's image path, a lock flag and a padding value, and passes them between
 * components as a Parcelable. The parcel order is path, then locked as one byte, then padding, and
 * the parcel constructor reads them back in that same order. getPath and getImagePath both return
 * the same string.
 */
package com.lordavia.watermark.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker image: its asset or file URI, the lock flag and the padding of its category.
 */
public class StickerResource implements Parcelable {
    private String path;
    private boolean locked;
    private int padding;

    /**
     * Until their setters are called, padding stays 0 and locked stays false.
     */
    public StickerResource(String path) {
        this.path = path;
    }

    public StickerResource(String path, boolean locked) {
        this.path = path;
        this.locked = locked;
    }

    protected StickerResource(Parcel in) {
        path = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false, matching what writeToParcel
        // writes.
        locked = in.readByte() != 0;
        padding = in.readInt();
    }

    public static final Creator<StickerResource> CREATOR = new Creator<StickerResource>() {
        @Override
        public StickerResource createFromParcel(Parcel in) {
            return new StickerResource(in);
        }

        @Override
        public StickerResource[] newArray(int size) {
            return new StickerResource[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getImagePath() {
        return path;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(padding);
    }
}
