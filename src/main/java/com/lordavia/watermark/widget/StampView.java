package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Previews a stamp: the stamp bitmap fitted and centred in the view, the dot mark centred over it
 * at a third of the stamp's size. refresh() redraws after the setters.
 */
public class StampView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap dotMark;
    private Bitmap stamp;

    public StampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotMark(Bitmap dotMark) {
        this.dotMark = dotMark;
    }

    public void setStamp(Bitmap stamp) {
        this.stamp = stamp;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (stamp != null) {
            canvas.drawBitmap(stamp, null, box, paint);
        }
        if (dotMark != null) {
            box.inset(size / 3, size / 3);
            canvas.drawBitmap(dotMark, null, box, paint);
        }
    }
}
