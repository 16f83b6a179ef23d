/*
 * Wraps a bitmap that is already decoded as a type 1 watermark. setup does nothing, so the bitmap
 * given to the constructor or read from a parcel is the one that gets drawn. The copy constructor
 * duplicates the pixels, so each instance holds its own bitmap. The parcel holds the base fields
 * first and then the bitmap.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A watermark made from a ready bitmap (type 1, like an image mark). setup keeps the bitmap.
 */
public class BitmapMark extends Watermark implements Parcelable {

    public BitmapMark(Bitmap bitmap) {
        type = 1;
        this.bitmap = bitmap;
    }

    /**
     * The copy gets its own bitmap, because registries and editors recycle theirs.
     */
    public BitmapMark(BitmapMark other) {
        super(other);
        type = other.type;
        uuid = other.uuid;
        padding = other.padding;
        Bitmap source = other.getBitmap();
        // A null or recycled source leaves the copy with no bitmap, because Bitmap.copy throws on
        // a recycled bitmap. Otherwise the copy gets a mutable ARGB_8888 duplicate.
        bitmap = source == null || source.isRecycled() ? null : source.copy(Bitmap.Config.ARGB_8888, true);
    }

    protected BitmapMark(Parcel in) {
        readBase(in);
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * There is nothing to build here, because the bitmap comes from outside rather than from
     * settings.
     */
    @Override
    public void setup(Context context) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        dest.writeParcelable(bitmap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapMark> CREATOR = new Creator<BitmapMark>() {
        @Override
        public BitmapMark createFromParcel(Parcel in) {
            return new BitmapMark(in);
        }

        @Override
        public BitmapMark[] newArray(int size) {
            return new BitmapMark[size];
        }
    };
}
