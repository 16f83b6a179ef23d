/*
 * Decodes, resizes, rotates and tints bitmaps, and measures an image inside an ImageView.
 * decodeSampledBitmap chains the other steps: a bounds-only decode gives the size, calcSampleSize
 * picks a power-of-two sample, a second stream is decoded, calcScaledSize sets the final size, and
 * readExifRotation sets the turn. Each step that makes a new bitmap recycles the one it replaces.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BitmapUtils {
    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from {@link BitmapFactory}. This implementation calculates
     * the closest inSampleSize that is a power of 2 and will result in the final decoded bitmap
     * having a width and height equal to or larger than the requested width and height.
     *
     * @param width     The original width of the bitmap.
     * @param height    The original height of the bitmap.
     * @param reqWidth  The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @return The value to be used for inSampleSize.
     */
    private static int calcSampleSize(float width, float height, float reqWidth, float reqHeight) {
        float inSampleSize;

        float ratioWidth = width / reqWidth;
        float ratioHeight = height / reqHeight;
        inSampleSize = Math.min(ratioWidth, ratioHeight);
        float finalSample = 1;
        // For a 4000x3000 image and a 1000x1000 request the ratios are 4 and 3, the smaller is 3,
        // and doubling stops at 2 because 4 exceeds 3; a ratio under 2 gives 1.
        while (finalSample * 2 <= inSampleSize) {
            finalSample = finalSample * 2;
        }

        return (int) finalSample;
    }

    /**
     * Computes one side of the target size while keeping the aspect ratio; the caller gets the
     * height by swapping every pair of arguments. A zero limit means no limit on that side, and
     * both zero keeps the original. For limits 800 by 600 and a 4000x2000 image, ratio 0.5 keeps
     * width 800; the swapped call sees ratio 2, 600*2 exceeds 800, so height is 800/2 = 400.
     */
    private static int calcScaledSize(int maxW, int maxH, int origW, int origH) {
        if (maxW == 0 && maxH == 0) {
            return origW;
        } else if (maxW == 0) {
            return (int) (origW * ((double) maxH / origH));
        } else if (maxH == 0) {
            return maxW;
        } else {
            double ratio = (double) origH / origW;
            if (maxW * ratio > maxH) {
                return (int) (maxH / ratio);
            } else {
                return maxW;
            }
        }
    }

    /**
     * Turns the EXIF orientation of a file into 0, 90, 180 or 270 degrees; an unreadable file, a
     * missing tag and mirrored orientations all give 0.
     */
    public static int readExifRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int tag = 0;
        if (exif != null) {
            tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        if (tag == 0) return 0;
        if (tag == ExifInterface.ORIENTATION_NORMAL) {
            return 0;
        } else if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns null if the URI scheme is neither file nor android_asset, the stream cannot be
     * opened or the size cannot be read. A non-positive reqWidth or reqHeight makes the screen
     * size the sampling target.
     */
    public static Bitmap decodeSampledBitmap(Context context, String imagePath, int reqWidth, int reqHeight) {
        boolean needsFitScreen = true;

        Uri url = Uri.parse(imagePath);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            if (url.getScheme().equals("file")) {
                is = context.getContentResolver().openInputStream(url);
            } else if (url.getScheme().equals("android_asset")) {
                is = context.getAssets().open(url.getPath().substring(1));
            }
        } catch (Exception fnf) {
            fnf.printStackTrace();
        }
        if (null == is) return null;

        // With inJustDecodeBounds set this fills only outWidth and outHeight; the stream is used
        // up, so a second one is opened for the pixel decode.
        BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException ioe) {
            AppLogger.error("BitmapUtils", ioe.getLocalizedMessage());
        }
        int origW = options.outWidth;
        int origH = options.outHeight;

        if (origW <= 0 || origH <= 0) return null;

        // without a requested size, images larger than the screen are fitted to the screen
        float defaultWidth = reqWidth, defaultHeight = reqHeight;
        // The screen size in pixels is the fallback target, as the decoded size is in pixels.
        if (reqWidth <= 0 || reqHeight <= 0) {
            defaultWidth = DisplayUtils.getScreenWidth();
            defaultHeight = DisplayUtils.getScreenHeight();
            // Images smaller than the screen on both sides skip sampling and keep their full size.
            if (origW < defaultWidth && origH < defaultHeight) {
                defaultWidth = reqWidth;
                defaultHeight = reqHeight;
                needsFitScreen = false;
            }
        }

        options.inJustDecodeBounds = false;
        if (needsFitScreen) {
            // Calculate inSampleSize
            int sampleSize = calcSampleSize(origW, origH, defaultWidth, defaultHeight);
            // 为了适应view即只横向适应或只纵向适应，所以需要大于两倍大小
            if (sampleSize == 1 && (origW > defaultWidth * 1.5f || origH > defaultHeight * 1.5f)) {
                sampleSize = sampleSize * 2;
            }
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        AppLogger.info("BitmapUtils", String.format(Locale.getDefault(), "sample size %d %d %d %f %f", options.inSampleSize, origW, origH, defaultWidth, defaultHeight));
        // Decode bitmap with inSampleSize set
        try {
            if (url.getScheme().equals("file")) {
                is = context.getContentResolver().openInputStream(url);
            } else if (url.getScheme().equals("android_asset")) {
                is = context.getAssets().open(url.getPath().substring(1));
            }
        } catch (Exception fnf) {
            fnf.printStackTrace();
        }

        Bitmap sampledBitmap = null;
        try {
            sampledBitmap = BitmapFactory.decodeStream(is, null, options);
            if (is != null) is.close();
        } catch (IOException ioe) {
            AppLogger.error("BitmapUtils", ioe.getLocalizedMessage());
        }
        if (sampledBitmap == null) return null;

        // The final size comes from the request, not the screen; with both request values zero it
        // is the original size, which the sampled bitmap never exceeds.
        int finalWidth = calcScaledSize(reqWidth, reqHeight, origW, origH);
        int finalHeight = calcScaledSize(reqHeight, reqWidth, origH, origW);

        Bitmap scaledBitmap = null;
        // Only shrinks; a bitmap already within the final size on both sides is kept as decoded.
        if (sampledBitmap.getWidth() > finalWidth || sampledBitmap.getHeight() > finalHeight) {
            scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, finalWidth, finalHeight, true);
            sampledBitmap.recycle();
        } else {
            scaledBitmap = sampledBitmap;
        }
        // Only file URIs are checked for EXIF rotation. Rotating after scaling means a 90 or 270
        // degree result has finalWidth and finalHeight swapped.
        int tag = 0;
        if (url.getScheme().equals("file")) {
            String imageFile = url.getPath();
            tag = readExifRotation(imageFile);
        }

        if (tag == 0) return scaledBitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(tag);
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        scaledBitmap.recycle();

        return rotatedBitmap;
    }

    /**
     * Returns a new bitmap of the input's size and config in which every pixel takes tintColor but
     * keeps the input pixel's alpha; the input is left as it was. Null or empty input gives null.
     */
    public static Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
        if (inputBitmap == null || inputBitmap.getWidth() == 0||inputBitmap.getHeight() == 0) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(inputBitmap, 0, 0, null);
        Bitmap mask = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tintColor);
        paint.setStyle(Paint.Style.FILL);
        maskCanvas.drawPaint(paint);
        // SRC_IN keeps the tint only where the copied input has coverage, scaled by its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        mask.recycle();
        return outputBitmap;
    }

    /**
     * 将Drawable转化为Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned rather than a new one, so recycling the result
        // affects the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null)
                return bd.getBitmap();
        }

        Bitmap bitmap = null;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns left, top, width and height of the drawn image in view pixels, or four zeros when
     * the view or its drawable is null. The offsets come from centering the scaled size in the
     * view, not from the matrix translation.
     */
    public static final int[] getImageBounds(ImageView view) {
        int[] bounds = new int[4];
        if (null == view || null == view.getDrawable()) return bounds;
        float[] values = new float[9];

        Matrix m = view.getImageMatrix();
        m.getValues(values);
        float scalex = values[Matrix.MSCALE_X];
        float scaley = values[Matrix.MSCALE_Y];

        Drawable image = view.getDrawable();
        int imageWidth = image.getIntrinsicWidth();
        int imageHeight = image.getIntrinsicHeight();

        // Adding 0.5 before Math.round pushes exact values up by one: an intrinsic width of 200 at
        // scale 1.5 gives round(300.5) = 301.
        int scaledWidth = Math.round(imageWidth * scalex + 0.5f);
        int scaledHeight = Math.round(imageHeight * scaley + 0.5f);

        int imageViewWidth = view.getWidth();
        int imageViewHeight = view.getHeight();

        int top = (imageViewHeight - scaledHeight) / 2;
        int left = (imageViewWidth - scaledWidth) / 2;

        bounds[0] = left;
        bounds[1] = top;
        bounds[2] = scaledWidth;
        bounds[3] = scaledHeight;

        return bounds;
    }
}
