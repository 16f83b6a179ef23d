/*
 * Builds its screen in code: a preview strip, a six-column grid of swatches, an alpha slider and
 * an OK button. The field color holds the one current value. Swatch clicks and slider moves both
 * go through setColor, which repaints the preview and resyncs the slider. OK returns that value.
 */
package com.lordavia.watermark.component;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.b_2;

/**
 * Picks a colour from a palette (and its alpha when "args_use_alpha" is set), starting at extra
 * "_color". The result carries the colour in "_color" and echoes "_caller" so the host can route it.
 */
public class ColorPickerActivity extends AppCompatActivity {
    /**
     * Eighteen opaque colours, which fill three rows of the six-column grid.
     */
    private static final int[] PALETTE = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF607D8B};
    private int color;
    private View preview;
    private AlphaSlider alphaSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color = getIntent().getIntExtra("_color", Color.BLACK);
        // 48 dp in pixels, for example 96 px at density 2.0; it sizes the swatches, the preview
        // height and the slider height.
        int cell = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new View(this);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cell));
        GridLayout palette = new GridLayout(this);
        palette.setColumnCount(6);
        for (final int c : PALETTE) {
            View swatch = new View(this);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the alpha slider a picked colour is opaque.
                    boolean useAlpha = alphaSlider.getVisibility() == View.VISIBLE;
                    // With the slider shown, the current alpha is kept and only the RGB changes:
                    // color 0x80FF0000 with swatch 0xFF2196F3 gives 0x802196F3.
                    setColor(useAlpha ? (color & 0xff000000) | (c & 0x00ffffff) : c);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cell;
            lp.height = cell;
            palette.addView(swatch, lp);
        }
        root.addView(palette);
        // Created after the swatch loop; the swatch listeners read it only when clicked, and by
        // then it exists.
        alphaSlider = new AlphaSlider(this, null);
        alphaSlider.setVisibility(getIntent().getBooleanExtra("args_use_alpha", false) ? View.VISIBLE : View.GONE);
        alphaSlider.setOnValueChangedListener(new b_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(float value) {
            }

            @Override
            public void b(float value) {
                // Maps the value to the alpha byte and keeps the RGB: 0.5 gives round(127.5) =
                // 128, so the top byte becomes 0x80.
                setColor((Math.round(value * 255) << 24) | (color & 0x00ffffff));
            }
        });
        root.addView(alphaSlider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cell));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("_color", color);
                // Null when the starting intent carried no "_caller".
                data.putExtra("_caller", getIntent().getStringExtra("_caller"));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
        // Runs last because setColor uses preview and alphaSlider, which must already exist.
        setColor(color);
    }

    /**
     * The slider gets the colour and its alpha as a fraction, so alpha 0x80 sets it to 128/255,
     * about 0.502.
     */
    private void setColor(int newColor) {
        color = newColor;
        preview.setBackgroundColor(color);
        alphaSlider.setColor(color);
        alphaSlider.setValue(Color.alpha(color) / 255f);
    }
}
