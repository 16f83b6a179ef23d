/*
 * Gives drawing subclasses one shared color, black until a subclass changes it.
 */
package com.lordavia.watermark.draw;

import android.graphics.Color;

public abstract class ColorBase {
    protected int color = Color.BLACK;

    public int getColor() {
        return color;
    }
}
