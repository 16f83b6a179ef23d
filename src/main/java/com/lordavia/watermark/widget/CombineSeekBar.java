/*
 * Maps a float range from min to max onto a SeekBar with 1000 integer steps, and shows the value
 * in a label ahead of the bar. setValue and getValue convert between the float and the step. Each
 * progress change refreshes the label through the listener's formatValue, but only user changes
 * reach onValueChanged. Set min and max before setValue, because changing the range later alters
 * what getValue returns without moving the bar.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.watermark.util.DisplayUtils;

/**
 * A seek bar over a float range, with the min and max labels at its ends and the current value
 * (as the listener formats it) in front. The listener hears changes made by the user only.
 */
public class CombineSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Sets the resolution: the range is split into 1000 steps, so a range from 0 to 1 moves in
     * 0.001 increments.
     */
    private static final int STEPS = 1000;
    private final TextView valueText;
    private final TextView minText;
    private final TextView maxText;
    private final SeekBar seekBar;
    private float min = 0;
    private float max = 1;
    private OnValueChangeListener listener;

    public CombineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        valueText = new TextView(context);
        minText = new TextView(context);
        maxText = new TextView(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        seekBar.setOnSeekBarChangeListener(this);
        valueText.setPadding(0, 0, DisplayUtils.dpToPx(context, 16.0F), 0);
        addView(valueText);
        addView(minText);
        // Zero width with weight 1 lets the bar take all the room the labels leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(maxText);
    }

    public interface OnValueChangeListener {
        void onValueChanged(float value);

        String formatValue(float value);
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMinText(String text) {
        minText.setText(text);
    }

    public void setMaxText(String text) {
        maxText.setText(text);
    }

    public void setValue(float value) {
        float range = max - min;
        // Example: min 0, max 2 and value 0.5 give progress round(0.25 * 1000) = 250. An empty or
        // inverted range sets 0. SeekBar clamps values outside the range to between 0 and 1000.
        seekBar.setProgress(range <= 0 ? 0 : Math.round((value - min) / range * STEPS));
        // Refreshes the label here as well, because setProgress does not report a change when the
        // progress is the same as before.
        showValue();
    }

    public float getValue() {
        // Example: progress 250 with min 0 and max 2 gives 0 + 2 * 250 / 1000 = 0.5.
        return min + (max - min) * seekBar.getProgress() / STEPS;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
        // Refreshes the label right away so it uses the new listener's formatting.
        showValue();
    }

    private void showValue() {
        valueText.setText(listener != null ? listener.formatValue(getValue()) : String.valueOf(getValue()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue();
        if (fromUser && listener != null) {
            listener.onValueChanged(getValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
