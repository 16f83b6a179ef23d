// Stand-in for Blurry's Blur under the obfuscated name the app calls: a box blur in plain Java
// instead of RenderScript.
package jp.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {

    /**
     * Blurs the source at factor.a x factor.b, sampled down by factor.d, with radius factor.c.
     */
    public static Bitmap a(Context context, Bitmap source, b_2 factor) {
        int sampling = Math.max(1, factor.d);
        int w = Math.max(1, factor.a / sampling);
        int h = Math.max(1, factor.b / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(1, factor.c / sampling);
        // two box passes in each direction come close to a gaussian blur
        for (int i = 0; i < 2; i++) {
            boxBlur(pixels, w, h, radius, 1, w);
            boxBlur(pixels, h, w, radius, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return sampling == 1 ? result : Bitmap.createScaledBitmap(result, factor.a, factor.b, true);
    }

    /**
     * Blurs each of the lines of the given length; step is the index distance between neighbours
     * in a line, lineStep between the starts of two lines. Edge pixels are repeated.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        int n = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            long[] sum = new long[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, line[Math.max(0, Math.min(length - 1, i))], 1);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, line[Math.min(length - 1, i + radius + 1)], 1);
                add(sum, line[Math.max(0, i - radius)], -1);
            }
        }
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
