package com.lordavia.watermark.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

public class CircleWatermark extends ColorBase {

    /**
     * Binary search between 2 and 100 for the largest size whose text is narrower than width.
     * Returns 0 for a non-positive width, and 2 if even that is too wide.
     */
    private float fitTextSize(String text, int width, TextPaint paint){
        // 最大字体大小
        float maxSize = 100;
        // 最小字体大小
        float minSize = 2;
        if (width <= 0) return 0;

        // Works on a copy so the caller's paint keeps its own text size.
        Paint textPaint = new Paint(paint);

        // 循环判断字体大小是否合适, 最后一位为精度, 即误差小于 0.5 时, 认为是合适的大小
        // Loop judgment should the font size is not suitable, and the last one to the accuracy, namely error
        // less than 0.5 o 'clock, we think is appropriate size
        while (maxSize - minSize > 0.5f) {
            float t = (maxSize + minSize) / 2;
            textPaint.setTextSize(t);

            // 以宽度为标准, 这样保证总长度在控件宽度内 / With the width as a standard, so as to ensure that the total
            // length within the width of the control
            if (textPaint.measureText(text) >= width) maxSize = t;
            else minSize = t;
        }
        return minSize;
    }

    /**
     * Both sides must be positive for createBitmap. The circle keeps a 20 px margin from the
     * shorter side.
     */
    public Bitmap createWatermark(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int textPadding = 40;

        // Example: 400x300 gives minWidth 260, radius 130 and centre (200, 150).
        int minWidth = Math.min(width, height) - textPadding;

        float radius = minWidth / 2.0f;

        int centerx = width/2;
        int centery = height/2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(getColor());
        canvas.drawCircle(centerx, centery, radius, paint);

        Path textPath = new Path();
        // The arc starts at 120 degrees and sweeps 240 degrees clockwise, two thirds of the
        // circle, and the text follows it.
        textPath.addArc(new RectF(centerx - radius, centery - radius, centerx + radius, centery + radius), 120, 240);

        paint.setStyle(Paint.Style.FILL);
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(80);

        // 文字大小按三分之二圆周长适配
        String text = "示例工作室水印样章";
        // Arc length is 2πr·(240/360) = minWidth·π·2/3. For minWidth 260 that is about 544 px.
        double arcLength = minWidth * Math.PI * (2f / 3);
        textPaint.setTextSize(fitTextSize(text, (int) arcLength, textPaint));

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // A vertical offset of the text height shifts the glyphs off the stroke, toward the
        // centre.
        canvas.drawTextOnPath(text, textPath, textBounds.left, textBounds.height(), textPaint);

        return bitmap;
    }
}
