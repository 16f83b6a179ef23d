/*
 * Holds the settings for a shadow: a Path with a width and height, an offset, a blur radius, an
 * opacity and an optional bitmap. Choosing STYLE_BLUR through setStyle also builds an outer and an
 * inner blur filter. Their radius comes from the height, so the size must be given through the
 * path constructor before setStyle is called.
 */
package com.lordavia.watermark.provider;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Path;

public class ShadowEffect {
    private int width,height;
    private float offsetX,offsetY;
    private float blurRadius;
    private float opacity;
    private Bitmap bitmap;
    private Path path;

    public BlurMaskFilter getOuterBlur() {
        return outerBlur;
    }

    private BlurMaskFilter outerBlur;

    public BlurMaskFilter getInnerBlur() {
        return innerBlur;
    }

    private BlurMaskFilter innerBlur;

    /**
     * Style values for setStyle; a new effect starts at STYLE_NONE.
     */
    public static int STYLE_NONE = 0;
    public static int STYLE_BLUR = 1;
    private int style = STYLE_NONE;

    public ShadowEffect(Path path,int width,int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public ShadowEffect() {

    }

    /**
     * Stores these values only; the blur filters built by setStyle do not use blurRadius.
     */
    public void setShadow(float offsetX,float offsetY,float blurRadius,float opacity) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blurRadius = blurRadius;
        this.opacity = opacity;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Any other style keeps filters built by an earlier STYLE_BLUR call. height / 4 is integer
     * division, so a height of 50 gives a radius of 12.
     */
    public void setStyle(int style) {
        this.style = style;
        if (this.style == STYLE_BLUR) {
            outerBlur = new BlurMaskFilter(height / 4, BlurMaskFilter.Blur.NORMAL);
            innerBlur = new BlurMaskFilter(height / 4, BlurMaskFilter.Blur.INNER);
        }
    }
    public Path getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getOpacity() {
        return opacity;
    }



    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
