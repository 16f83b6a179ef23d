// Stand-in for the colour-picker library's paint helper (not served by any registry).
package com.flask.colorpicker.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class b_2 {

    /**
     * A builder for an anti-aliased paint.
     */
    public static Holder a() {
        return new Holder();
    }

    /**
     * A repeating grey and white checkerboard of size x size px cells.
     */
    public static Shader a(int size) {
        size = Math.max(1, size);
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size * 2, size * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static class Holder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Paint a() {
            return paint;
        }
    }
}
