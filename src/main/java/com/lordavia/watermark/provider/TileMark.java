/*
 * Builds a canvas-sized bitmap by repeating a base mark's bitmap in a grid that is scaled, spaced
 * and rotated about the canvas centre. setup needs a base mark and a positive canvas size, and it
 * runs the base mark's setup first when that bitmap is missing or recycled. Calling setMaxWidth
 * and setMaxHeight also sets the canvas size, so either route sizes the output. The copy
 * constructor passes the base mark through Watermark.copy. The parcel nests the base mark ahead of
 * margin, scale and the canvas size.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tiled watermark (type 2): its base mark repeated over the whole canvas, scaled by scale,
 * spaced by margin px and turned by the rotation in degrees. In the editor the canvas is the
 * sticker layer (setMaxWidth/setMaxHeight); in the tile editor it is set directly.
 */
public class TileMark extends Watermark implements Parcelable {
    /**
     * The mark whose bitmap is drawn as each tile. setBaseMark stores the given object as is.
     */
    private Watermark baseMark;
    private int margin = 0;
    private float scale = 1;
    private int canvasWidth;
    private int canvasHeight;

    public TileMark() {
        type = 2;
    }

    public TileMark(TileMark other) {
        super(other);
        type = 2;
        uuid = other.uuid;
        baseMark = Watermark.copy(other.baseMark);
        margin = other.margin;
        scale = other.scale;
        canvasWidth = other.canvasWidth;
        canvasHeight = other.canvasHeight;
    }

    protected TileMark(Parcel in) {
        readBase(in);
        // readParcelable finds the nested mark's own CREATOR by its written class name, so the
        // right subtype is rebuilt.
        baseMark = in.readParcelable(TileMark.class.getClassLoader());
        margin = in.readInt();
        scale = in.readFloat();
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
    }

    @Override
    public void setup(Context context) {
        // Leaves the bitmap as it was when there is nothing to tile or the canvas size is not
        // known yet.
        if (baseMark == null || canvasWidth <= 0 || canvasHeight <= 0) return;
        Bitmap base = baseMark.getBitmap();
        if (base == null || base.isRecycled()) {
            baseMark.setup(context);
            base = baseMark.getBitmap();
            // The base mark can still have no bitmap after its setup, for example after a failed
            // load. In that case nothing is drawn.
            if (base == null) return;
        }
        // The tile step includes the gap. For example, a 200x100 base at scale 0.5 with margin 20
        // steps 120 px across and 70 px down.
        float tileW = base.getWidth() * scale + margin;
        float tileH = base.getHeight() * scale + margin;
        bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(rotation, canvasWidth / 2f, canvasHeight / 2f);
        // The rotated pattern must still cover the corners, so it spans the canvas diagonal.
        float diagonal = (float) Math.hypot(canvasWidth, canvasHeight);
        // For a 1080x1920 canvas the diagonal is about 2203, so left is about -561 and top about
        // -141. This gives a square grid centred on the canvas that still covers it after any
        // rotation.
        float left = (canvasWidth - diagonal) / 2f;
        float top = (canvasHeight - diagonal) / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        // The step is at least 1 px, so a zero or negative step (for example scale 0 with margin
        // 0, or a negative margin) cannot loop forever.
        for (float y = top; y < top + diagonal; y += Math.max(1, tileH)) {
            for (float x = left; x < left + diagonal; x += Math.max(1, tileW)) {
                // setScale resets the matrix on each pass, and postTranslate then places the
                // scaled tile at the grid point.
                matrix.setScale(scale, scale);
                matrix.postTranslate(x, y);
                canvas.drawBitmap(base, matrix, paint);
            }
        }
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        canvasWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        canvasHeight = maxHeight;
    }

    public void setRotation(float rotation) {
        // Math.round of a float returns an int, so this calls the int overload rather than itself.
        // For example, 44.6 becomes 45.
        setRotation(Math.round(rotation));
    }

    public Watermark getBaseMark() {
        return baseMark;
    }

    public void setBaseMark(Watermark baseMark) {
        this.baseMark = baseMark;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public String getId() {
        return getUuid();
    }

    public void setId(String id) {
        setUuid(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        // The base mark must implement Parcelable for this cast. A null base mark is written as
        // null and read back as null.
        dest.writeParcelable((Parcelable) baseMark, flags);
        dest.writeInt(margin);
        dest.writeFloat(scale);
        dest.writeInt(canvasWidth);
        dest.writeInt(canvasHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TileMark> CREATOR = new Creator<TileMark>() {
        @Override
        public TileMark createFromParcel(Parcel in) {
            return new TileMark(in);
        }

        @Override
        public TileMark[] newArray(int size) {
            return new TileMark[size];
        }
    };
}
