// Stand-in for the colour-picker library's slider value listener (not served by any registry).
package com.flask.colorpicker.slider;

/**
 * a(value): tracking started; b(value): value changed; a(): tracking ended.
 */
public interface b_2 {
    void a();

    void a(float value);

    void b(float value);
}
