// Stand-in for the colour-picker library's alpha slider view (not served by any registry).
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar from transparent to the colour over a checkerboard, with a handle at the value
 * (0..1).
 */
public class AlphaSlider extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;
    private float value = 1;
    private b_2 listener;

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4);
        handlePaint.setColor(Color.DKGRAY);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(1, value));
        invalidate();
    }

    public float getProgress() {
        return value;
    }

    public void setOnValueChangedListener(b_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        barPaint.setShader(com.flask.colorpicker.a.b_2.a((int) Math.max(1, h / 4)));
        canvas.drawRect(0, h / 4, w, h * 3 / 4, barPaint);
        barPaint.setShader(new LinearGradient(0, 0, w, 0, color & 0x00ffffff, color | 0xff000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 4, w, h * 3 / 4, barPaint);
        canvas.drawCircle(value * w, h / 2, h / 2 - 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        setValue(event.getX() / getWidth());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.a(value);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.b(value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.b(value);
                    listener.a();
                }
                break;
        }
        return true;
    }
}
