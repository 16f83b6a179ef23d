// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), which renders through OpenGL and
// does not run here: applies the PixelationFilter in plain Java.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private PixelationFilter filter;

    /**
     * The context is ignored in this stub, unlike GPUImage, which uses it to check for OpenGL ES
     * 2.0 support and throws when there is none.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(PixelationFilter filter) {
        this.filter = filter;
    }

    /**
     * Returns a new bitmap where each square cell holds the average colour of its pixels.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // With no filter set, this stub still pixelates, sizing cells from the bitmap's longer
        // side, unlike GPUImage, whose default filter returns the image unchanged.
        float longer = filter != null && filter.size != null ? Math.max(filter.size[0], filter.size[1]) : Math.max(w, h);
        int cell = Math.max(2, Math.round(longer / 40));
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y0 = 0; y0 < h; y0 += cell) {
            for (int x0 = 0; x0 < w; x0 += cell) {
                int x1 = Math.min(w, x0 + cell), y1 = Math.min(h, y0 + cell);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int c = pixels[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (x1 - x0) * (y1 - y0);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        pixels[y * w + x] = avg;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
