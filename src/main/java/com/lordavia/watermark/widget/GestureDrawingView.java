/*
 * Records touch strokes as ShadowEffect paths, each with its own Paint in a parallel list, and
 * draws strokes up to index step over an optional centred bitmap. Undo and redo only move step,
 * and the undone strokes stay in the lists until the next touch-down drops them. getGestureRect
 * measures the drawn area, and getBitmap renders the same content into a bitmap cropped to that
 * area. Width, colour and style are read at touch-down, so changing them affects only the next
 * stroke.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.provider.ShadowEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Freehand strokes, normal or neon (ShadowEffect.STYLE_BLUR), with undo and redo. A picked
 * history image is shown in the middle. getBitmap gives the drawing cropped to getGestureRect.
 */
public class GestureDrawingView extends View {

    public interface OnStepChangeListener {
        /**
         * step is the index of the last applied stroke, -1 when all are undone.
         */
        void onStepChanged(int step, int totalCount);
    }

    /**
     * strokes and paints are index-aligned, and every add or remove touches both lists.
     */
    private final List<ShadowEffect> strokes = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Index of the last shown stroke, from -1 (nothing drawn) up to strokes.size() - 1.
     */
    private int step = -1;
    private int strokeWidth = 10;
    private int strokeColor = Color.BLACK;
    private int strokeStyle = ShadowEffect.STYLE_NONE;
    private Bitmap bitmap;
    private OnStepChangeListener stepChangeListener;

    public GestureDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepChangeListener(OnStepChangeListener stepChangeListener) {
        this.stepChangeListener = stepChangeListener;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeStyle(int strokeStyle) {
        this.strokeStyle = strokeStyle;
    }

    public void setBitmap(Bitmap bitmap) {
        // The view keeps this reference and draws it until another bitmap is set. Passing null
        // removes the image.
        this.bitmap = bitmap;
        invalidate();
    }

    public boolean hasDrawing() {
        // Undone strokes do not count, so this is false once every stroke has been undone.
        return step >= 0;
    }

    public void undo() {
        if (step >= 0) {
            step--;
            update();
        }
    }

    public void redo() {
        // Redo works only while undone strokes remain, and the next touch-down discards them.
        if (step < strokes.size() - 1) {
            step++;
            update();
        }
    }

    /**
     * Bounds of the applied strokes (with their width and glow) and of the shown history image,
     * within the view.
     */
    public RectF getGestureRect() {
        RectF rect = new RectF();
        if (bitmap != null) {
            // Uses the same centring as drawContent, so the rect matches where the image is
            // painted.
            float left = (getWidth() - bitmap.getWidth()) / 2f;
            float top = (getHeight() - bitmap.getHeight()) / 2f;
            rect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        }
        RectF bounds = new RectF();
        // Only applied strokes count; undone strokes past step are skipped.
        for (int i = 0; i <= step; i++) {
            ShadowEffect stroke = strokes.get(i);
            stroke.getPath().computeBounds(bounds, true);
            // Half the stroke width extends beyond the path, and neon strokes add a quarter of the
            // effect height for the glow. At touch-down, both the width and the height are set to
            // the stroke width.
            float pad = stroke.getWidth() / 2f + (stroke.getStyle() == ShadowEffect.STYLE_BLUR ? stroke.getHeight() / 4 : 0);
            bounds.inset(-pad, -pad);
            rect.union(bounds);
        }
        // Clips the rect to the view. If nothing overlaps the view, or there is neither an image
        // nor a stroke, the result is empty.
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    public Bitmap getBitmap() {
        Rect rect = new Rect();
        // roundOut grows the rect to whole pixels so partly covered edge pixels are kept.
        getGestureRect().roundOut(rect);
        if (rect.isEmpty()) {
            // Returns null when there is no image and no applied stroke.
            return null;
        }
        Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the canvas so the crop's corner lands at the bitmap origin, letting drawContent
        // paint in view coordinates as usual.
        canvas.translate(-rect.left, -rect.top);
        drawContent(canvas);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // a new stroke drops the undone ones
            while (strokes.size() > step + 1) {
                strokes.remove(strokes.size() - 1);
                paints.remove(paints.size() - 1);
            }
            Path path = new Path();
            path.moveTo(x, y);
            // Drawing a line to the same point lets a single tap show a dot with the round cap.
            path.lineTo(x, y);
            ShadowEffect stroke = new ShadowEffect(path, strokeWidth, strokeWidth);
            stroke.setStyle(strokeStyle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            strokes.add(stroke);
            paints.add(paint);
            // The new stroke becomes the last applied one, and update notifies the listener.
            step = strokes.size() - 1;
            update();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && step >= 0) {
            strokes.get(step).getPath().lineTo(x, y);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
        }
        for (int i = 0; i <= step; i++) {
            ShadowEffect stroke = strokes.get(i);
            Paint paint = paints.get(i);
            if (stroke.getStyle() == ShadowEffect.STYLE_BLUR) {
                // neon: a blurred glow in the colour around a lighter core
                paint.setMaskFilter(stroke.getOuterBlur());
                canvas.drawPath(stroke.getPath(), paint);
                // Copying the paint keeps the core's colour, width and blur out of the stored
                // paint used for the glow.
                Paint core = new Paint(paint);
                core.setColor(Color.WHITE);
                core.setStrokeWidth(stroke.getWidth() / 2f);
                core.setMaskFilter(stroke.getInnerBlur());
                canvas.drawPath(stroke.getPath(), core);
            } else {
                canvas.drawPath(stroke.getPath(), paint);
            }
        }
    }

    private void update() {
        invalidate();
        if (stepChangeListener != null) {
            // The total includes undone strokes, so a caller can enable undo when step >= 0 and
            // redo when step < total - 1.
            stepChangeListener.onStepChanged(step, strokes.size());
        }
    }
}
