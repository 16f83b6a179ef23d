// Stand-in for Blurry's Blur (jp.wasabeef:blurry): a box blur in plain Java. The served library
// keeps Blur and BlurFactor package-private, so the mosaic panel cannot call them there.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    /**
     * Blurs the source at factor.width x factor.height, sampled down by factor.sampling, with
     * factor.radius.
     */
    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        int sampling = Math.max(1, factor.sampling);
        int w = Math.max(1, factor.width / sampling);
        int h = Math.max(1, factor.height / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(1, factor.radius / sampling);
        // two box passes in each direction come close to a gaussian blur
        for (int i = 0; i < 2; i++) {
            boxBlur(pixels, w, h, radius, 1, w);
            boxBlur(pixels, h, w, radius, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return sampling == 1 ? result : Bitmap.createScaledBitmap(result, factor.width, factor.height, true);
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
