/*
 * Records each finger stroke as a Path paired with a Paint whose shader repeats the tile, and
 * draws the first undoStep + 1 pairs. Undo and redo only move undoStep, so undone strokes stay in
 * the lists until the next touch-down or reset drops them. Every change to undoStep goes through
 * update, which redraws and tells the listener; a finger move only redraws. getMosaicBitmap
 * replays the same drawing into a new bitmap of the view's size.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Each touch smears the current tile over the view along the finger, with a round brush. Smears
 * can be undone and redone; getMosaicBitmap gives the smeared pixels only.
 */
public class MosaicView extends View {

    public interface SmearListener {
        /**
         * undoStep is the index of the last applied smear, -1 when all are undone.
         */
        void onSmearUpdated(int undoStep, int stepCount);
    }

    /**
     * Parallel to paints: entry i of both lists makes one smear, and every add and remove touches
     * both so their sizes stay equal.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Ranges from -1 (nothing shown) to paths.size() - 1; indexes above it are undone but kept for
     * redo.
     */
    private int undoStep = -1;
    /**
     * Read only at touch-down, so each smear keeps the stroke width it started with.
     */
    private int size;
    /**
     * Null until setTile; while null, onTouchEvent refuses every touch.
     */
    private Bitmap tile;
    private SmearListener smearListener;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The id is only a tag of the tile; the tile is what later smears reveal.
     */
    public void setTile(int id, Bitmap tile) {
        // Smears already made keep the shader built from the earlier tile; only later touch-downs
        // use this one.
        this.tile = tile;
    }

    public void setSmearListener(SmearListener smearListener) {
        this.smearListener = smearListener;
    }

    public boolean hasMosaic() {
        return undoStep >= 0;
    }

    public void undo() {
        if (undoStep >= 0) {
            undoStep--;
            update();
        }
    }

    public void redo() {
        // For example, with three paths and undoStep 0, two redos bring it to 2 and a third does
        // nothing.
        if (undoStep < paths.size() - 1) {
            undoStep++;
            update();
        }
    }

    public void reset() {
        paths.clear();
        paints.clear();
        undoStep = -1;
        update();
    }

    public Bitmap getMosaicBitmap() {
        // The new bitmap starts fully transparent, so only smeared pixels carry colour; the view
        // must be laid out, as createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawSmears(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tile == null) {
            // Returning false for the down means this view gets no later events of that gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // a new smear drops the undone ones
            while (paths.size() > undoStep + 1) {
                // With five paths and undoStep 1, paths 4, 3 and 2 are removed from the end,
                // leaving two, so the new smear becomes index 2.
                paths.remove(paths.size() - 1);
                paints.remove(paints.size() - 1);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size);
            // REPEAT on both axes tiles the bitmap from the view's origin, so the smear reveals
            // the tile aligned to the view rather than to the finger.
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            Path path = new Path();
            path.moveTo(x, y);
            // The zero-length segment makes a tap with no move still draw a round dot of the
            // stroke width.
            path.lineTo(x, y);
            paths.add(path);
            paints.add(paint);
            undoStep = paths.size() - 1;
            update();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && undoStep >= 0) {
            paths.get(undoStep).lineTo(x, y);
            // A move does not change the step count, so the listener is not called.
            invalidate();
        }
        // Claiming every event keeps the moves of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSmears(canvas);
    }

    private void drawSmears(Canvas canvas) {
        // Drawing in list order lets later smears cover earlier ones.
        for (int i = 0; i <= undoStep; i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    private void update() {
        invalidate();
        if (smearListener != null) {
            smearListener.onSmearUpdated(undoStep, paths.size());
        }
    }
}
