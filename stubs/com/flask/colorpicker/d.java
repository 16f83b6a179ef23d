// Stand-in for the colour-picker library's colour utilities (not served by any registry).
package com.flask.colorpicker;

import android.support.v4.graphics.ColorUtils;

public class d {

    /**
     * The perceived lightness (CIE L*, scaled to 0..1) of a colour: white is 1, pure blue and red
     * read dark.
     */
    public static float b(int color) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(color, lab);
        return (float) (lab[0] / 100);
    }
}
