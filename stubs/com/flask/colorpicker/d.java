// Stand-in for the colour-picker library's colour utilities (not served by any registry).
package com.flask.colorpicker;

import android.graphics.Color;

public class d {

    /**
     * The lightness (HSV value, 0..1) of a colour.
     */
    public static float b(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
