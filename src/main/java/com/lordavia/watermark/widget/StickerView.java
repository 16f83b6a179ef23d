/*
 * A custom View that draws one watermark bitmap through a transform matrix and lets the user drag,
 * rotate, scale, mirror and delete it by touch. setWaterMark must be called first: it stores the
 * bitmap, builds the matrix from the options and sets up the corner and center points. onDraw maps
 * those points through the matrix on each frame, and the hit tests and gesture math in
 * dispatchTouchEvent read the mapped points from the latest draw. StickerOptions holds the matrix
 * with the translation, rotation, scale and flip values behind it, and callers share it through
 * getOptions. Mirroring is baked into the bitmap itself, not into the matrix.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.util.GeometryUtils;

public class StickerView extends View {

    /**
     * View-space rectangle that a dragged sticker's center must stay inside; created from the
     * measured size on the first touch event and kept after that.
     */
    private RectF viewBounds;
    private StickerListener listener;

    /**
     * Bitmap-space points as x,y pairs: corners top-left (0,1), top-right (2,3), bottom-right
     * (4,5), bottom-left (6,7), then the center (8,9).
     */
    private float[] bitmapPoints;
    /**
     * The same ten values mapped through the matrix into view coordinates; refreshed in onDraw, so
     * hit tests use the position from the last draw.
     */
    private float[] mappedPoints;
    private Bitmap waterMark;
    private Paint  bitmapPaint, borderPaint;
    private Path   borderPath, tmpPath;
    private SparseArray<ControlIcon> icons;
    private boolean flipHorizontalPressed;
    private boolean flipVerticalPressed;

    private int backgroundFillColor = Color.TRANSPARENT;
    /**
     * When false, no controls are drawn and every hit test fails, so no gesture can start.
     */
    private boolean allowEdit = true;

    public StickerView(Context paramContext) {
        super(paramContext);
        init();
    }


    private boolean moving;
    private boolean deletePressed   = false;
    private boolean drawBorder      = true;
    private boolean rotating;

    private StickerOptions options = new StickerOptions();

    /**
     * Angle swept by the finger around the sticker center since the last touch. Crossing the ±180
     * line can make this jump by about 360; the MOVE handler normalizes the sum.
     */
    private float getTouchAngleDelta(MotionEvent event) {
        float oldAngle = getAngleToCenter(options.lastTouchX, options.lastTouchY);
        float newAngle = getAngleToCenter(event.getX(), event.getY());

        return newAngle - oldAngle;
    }

    private void drawControls(Canvas paramCanvas) {
        // Exact multiples of 90, as the snapping in the MOVE handler sets, turn the border green
        // as a cue that the sticker is upright or turned square.
        boolean isRegular = options.rotation % 90 == 0;

        borderPaint.setColor(isRegular ? Color.GREEN : Color.DKGRAY);
        paramCanvas.drawPath(borderPath, borderPaint);

        drawIcon(paramCanvas, ControlIcon.DELETE);
        drawIcon(paramCanvas, ControlIcon.FLIP_HORIZONTAL);
        drawIcon(paramCanvas, ControlIcon.RESIZE);
        drawIcon(paramCanvas, ControlIcon.FLIP_VERTICAL);
    }

    /**
     * Centers the icon bitmap on its corner: pointIndex is that corner's x in mappedPoints and the
     * next entry is its y.
     */
    private void drawIcon(Canvas paramCanvas, int iconId) {
        ControlIcon localControlIcon = icons.get(iconId);
        paramCanvas.drawBitmap(localControlIcon.bitmap,
                               mappedPoints[localControlIcon.pointIndex] - localControlIcon.width / 2,
                               mappedPoints[(1 + localControlIcon.pointIndex)] - localControlIcon.height / 2,
                               borderPaint);
    }

    /**
     * Mirrors the bitmap data itself with a scale of (-1, 1), so the matrix and stored rotation
     * stay as they are. Passing false skips the redraw, as setWaterMark does before anything is
     * drawn.
     */
    private void flipHorizontal(boolean redraw) {
        Matrix localMatrix = new Matrix();
        localMatrix.setValues(new float[]{-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F});
        this.waterMark = Bitmap
                .createBitmap(this.waterMark, 0, 0, this.waterMark.getWidth(), this.waterMark.getHeight(), localMatrix,
                              true);
        flipHorizontalPressed = false;
        if (redraw) {
            invalidate();
        }
    }

    /**
     * The hit box is the icon's own size centered on its corner, e.g. a 60x60 icon at (100, 40)
     * takes touches from (70, 10) to (130, 70).
     */
    private boolean isPointInIcon(float x, float y, int iconId) {
        if (!isAllowEdit()) return false;
        ControlIcon localControlIcon = icons.get(iconId);

        float iconX = mappedPoints[localControlIcon.pointIndex];
        float iconY = mappedPoints[(1 + localControlIcon.pointIndex)];
        RectF localRectF = new RectF(iconX - localControlIcon.width / 2,
                                     iconY - localControlIcon.height / 2,
                                     iconX + localControlIcon.width / 2,
                                     iconY + localControlIcon.height / 2);

        return localRectF.contains(x, y);
    }

    private boolean isPointInDeleteIcon(float x, float y) {
        return isPointInIcon(x, y, ControlIcon.DELETE);
    }

    private boolean isPointInResizeIcon(float x, float y) {
        return isPointInIcon(x, y, ControlIcon.RESIZE);
    }

    private boolean isPointInFlipHorizontalIcon(float x, float y) {
        return isPointInIcon(x, y, ControlIcon.FLIP_HORIZONTAL);
    }

    /**
     * Same as flipHorizontal with a (1, -1) scale, mirroring top to bottom.
     */
    private void flipVertical(boolean redraw) {
        Matrix localMatrix = new Matrix();
        localMatrix.setValues(new float[]{1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F});
        this.waterMark = Bitmap
                .createBitmap(this.waterMark, 0, 0, this.waterMark.getWidth(), this.waterMark.getHeight(), localMatrix,
                              true);
        flipVerticalPressed = false;
        if (redraw) {
            invalidate();
        }
    }

    private boolean isPointInFlipVerticalIcon(float x, float y) {
        return isPointInIcon(x, y, ControlIcon.FLIP_VERTICAL);
    }

    private void init() {
        icons = new SparseArray<>();
        // borderPaint copies this paint, so it inherits anti-aliasing and filtering.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        borderPaint = new Paint(bitmapPaint);
        borderPaint.setStrokeWidth(10);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 0));

        // second argument is the index of the icon's corner x in mappedPoints
        icons.put(ControlIcon.DELETE, new ControlIcon(R.drawable.sticker_delete, 0));
        icons.put(ControlIcon.RESIZE, new ControlIcon(R.drawable.sticker_resize, 4));

        ControlIcon flipHorizontal = new ControlIcon(R.drawable.sticker_flip, 2);
        icons.put(ControlIcon.FLIP_HORIZONTAL, flipHorizontal);

        // The vertical-flip icon reuses the horizontal one's size and is drawn from that bitmap
        // turned by 90 degrees, at the bottom-left corner.
        ControlIcon flipVertical = flipHorizontal.copy();
        flipVertical.pointIndex = 6;
        Matrix flipIconMatrix = new Matrix();
        flipIconMatrix.postRotate(90);
        flipVertical.bitmap = Bitmap.createBitmap(flipHorizontal.bitmap, 0, 0,
                                                  flipHorizontal.width,
                                                  flipHorizontal.height, flipIconMatrix,
                                                  true);
        icons.put(ControlIcon.FLIP_VERTICAL, flipVertical);

        borderPath = new Path();
        tmpPath = new Path();
        setFocusable(true);

    }

    /**
     * Closed outline through the four mapped corners in clockwise order, drawn as the dashed
     * border.
     */
    private void updateBorderPath() {
        borderPath.reset();
        borderPath.moveTo(this.mappedPoints[0], this.mappedPoints[1]);
        borderPath.lineTo(this.mappedPoints[2], this.mappedPoints[3]);
        borderPath.lineTo(this.mappedPoints[4], this.mappedPoints[5]);
        borderPath.lineTo(this.mappedPoints[6], this.mappedPoints[7]);
        borderPath.close();
    }

    /**
     * Alignment pair from the last setAlignment call; -1 means none, so the next call is never
     * skipped.
     */
    private int lastHorizontalAlign = -1, lastVerticalAlign = -1;

    /**
     * Ends any gesture. Only when a drag was active does it clear the remembered alignment, so the
     * same alignment can be applied again after the user moved the sticker, and it fires onTouchUp
     * to pair with the onTouchDown sent at drag start.
     */
    private void resetState() {
        if(moving) {
            lastVerticalAlign = -1;
            lastHorizontalAlign = -1;
            if (listener != null) listener.onTouchUp(this);
        }
        rotating = moving = deletePressed = flipHorizontalPressed = flipVerticalPressed = false;
    }

    /**
     * Accepts a point near the quad with a margin of twice the stroke width, 20 px with the stroke
     * of 10. Vertically it fails when either edge distance, or their sum, exceeds height plus that
     * margin: with height 100, distances 5 and 105 sum to 110 and pass, while 15 and 115 sum to
     * 130 and fail.
     */
    private boolean isPointInBody(float x, float y) {
        if (!isAllowEdit()) return false;

        PointF topLeft = new PointF(this.mappedPoints[0], this.mappedPoints[1]);
        PointF topRight = new PointF(this.mappedPoints[2], this.mappedPoints[3]);
        PointF bottomRight = new PointF(this.mappedPoints[4], this.mappedPoints[5]);
        PointF bottomLeft = new PointF(this.mappedPoints[6], this.mappedPoints[7]);
        PointF point = new PointF(x, y);
        double toTop = GeometryUtils.pointToLineDistance(topLeft, topRight, point);
        double toBottom = GeometryUtils.pointToLineDistance(bottomRight, bottomLeft, point);
        double strokeWidth = this.borderPaint.getStrokeWidth();
        double height = GeometryUtils.distance(topLeft, bottomLeft);
        if ((toTop > 2.0D * strokeWidth + height) || (toBottom > 2.0D * strokeWidth + height) || (
                toTop + toBottom > 2.0D * strokeWidth + height)) { return false; }//not in vertical rect

        double toLeft = GeometryUtils.pointToLineDistance(topLeft, bottomLeft, point);
        double toRight = GeometryUtils.pointToLineDistance(topRight, bottomRight, point);
        double width = GeometryUtils.distance(topLeft, topRight);
        if ((toLeft > 2.0D * strokeWidth + width) || (toRight > 2.0D * strokeWidth + width) || (
                toLeft + toRight > 2.0D * strokeWidth + width)) { return false; }//not in hor rect

        return true;
    }

    /**
     * Tests where the center would land after a move by (dx, dy); the caller drops the whole step
     * when it falls outside, with no clamping.
     */
    private boolean isCenterInBounds(float dx, float dy) {
        float centerX = dx + this.mappedPoints[8];
        float centerY = dy + this.mappedPoints[9];
        return this.viewBounds.contains(centerX, centerY);
    }

    private float getDistanceToCenter(float x, float y) {
        float dx = x - this.mappedPoints[8];
        float dy = y - this.mappedPoints[9];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * atan2 in degrees, in (-180, 180]; since screen y grows downward, a larger angle is a
     * clockwise turn, matching the direction of Matrix.postRotate.
     */
    private float getAngleToCenter(float x, float y) {
        double dx = x - this.mappedPoints[8];
        double dy = y - this.mappedPoints[9];
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void setTextColor(int color) {
        if (bitmapPaint != null) {
            bitmapPaint.setColor(color);
        }
    }

    /**
     * Create a scaled copy of this Graphic. scale factor is used for multiples of the view size (e.g. 2f = * 2).
     */
    public Bitmap createScaledBitmap(float scaleFactor) {
        // Null until setWaterMark has built the matrix.
        if (options.matrix == null) {
            return null;
        }
        // The scale is posted to the shared matrix for this draw only; the matrix and the corners
        // are put back before returning. The output is the view size times scaleFactor, e.g. 2f
        // on 540x960 gives 1080x1920.
        Matrix liveMatrix = new Matrix(options.matrix);
        options.matrix.postScale(scaleFactor, scaleFactor);
        // Sizes are truncated by the int cast, e.g. 1.5 times a width of 541 gives 811.
        Bitmap localBitmap = Bitmap.createBitmap((int) (scaleFactor * getWidth()), (int) (scaleFactor * getHeight()), Bitmap.Config.ARGB_8888);

        Canvas localCanvas = new Canvas(localBitmap);
        drawBorder = false;//Important! Do not draw borders on scaled view
        // draw goes through onDraw, which remaps mappedPoints with the scaled matrix; that is why
        // the points are remapped once the matrix is restored.
        draw(localCanvas);
        drawBorder = true;//restore the old state
        options.matrix.set(liveMatrix);
        options.matrix.mapPoints(mappedPoints, bitmapPoints);
        return localBitmap;
    }

    /**
     * Afterwards waterMark is null, so onDraw draws nothing.
     */
    public void recycle() {
        this.waterMark.recycle();
        this.waterMark = null;
    }

    public void setTranslation(float x, float y) {
        // Moves by (x, y), as the matrix does.
        options.translateX += x;
        // No invalidate here; the new position shows on the next draw.
        options.translateY += y;
        options.matrix.postTranslate(x, y);
    }

    /**
     * Horizontal: 1 left, 2 center, 3 right. Vertical: 4 top, 2 center, 6 bottom.
     */
    public void setAlignment(int horizontalAlignment, int verticalAlignment){
        // A repeat of the last pair does nothing, even if the sticker was rotated or rescaled
        // since, until a drag clears the remembered pair.
        if (options == null || (horizontalAlignment == lastHorizontalAlign && verticalAlignment == lastVerticalAlign))
        {
            return;
        }
        lastHorizontalAlign = horizontalAlignment;
        lastVerticalAlign = verticalAlignment;

        // The matrix is rebuilt from scratch: scale about the origin then translate, so any
        // rotation is dropped and rotation is set to 0. Mirroring survives because it lives in the
        // bitmap.
        options.matrix.reset();
        float scaledHeight = waterMark.getHeight() * options.getScale();
        float scaledWidth = waterMark.getWidth() * options.getScale();

        float x = options.translateX;
        float y = options.translateY;

        if (horizontalAlignment == 1)
        {
            x = 0;
        } else if (horizontalAlignment == 2) {
            // E.g. view width 1000, bitmap width 200, scale 1.5: scaledWidth 300, so center gives
            // x 350 and right gives x 700. A code outside 1-3 keeps the stored translateX; the
            // same holds for y.
            x = (getWidth() - scaledWidth) / 2.0f;
        }
        else if (horizontalAlignment == 3)
        {
            x = getWidth() - scaledWidth;
        }

        if (verticalAlignment == 4)
        {
            y = 0;
        } else if (verticalAlignment == 2) {
            y = (getHeight() - scaledHeight) / 2.0f;
        } else if (verticalAlignment == 6) {
            y = getHeight() - scaledHeight;
        }

        options.rotation = 0;
        options.translateX = x;
        options.translateY = y;

        options.matrix.postScale(options.scale, options.scale);
        options.matrix.postRotate(0);
        options.matrix.postTranslate(x, y);

        invalidate();
    }

    public void setWaterMark(@NonNull Bitmap waterMark, StickerOptions options) {

        // Stored first, since the flip helpers below read and replace this field.
        this.waterMark = waterMark;
        if (options != null) {
            // Flags in passed options mark the bitmap as mirrored, so the mirroring is replayed on
            // the new bitmap here.
            if (options.flipHorizontal) {
                flipHorizontal(false);
            }
            if (options.flipVertical){
                flipVertical(false);
            }
        } else {
            options = new StickerOptions();
        }

        this.options = options;
        setFocusable(true);

        float width = this.waterMark.getWidth();
        float height = this.waterMark.getHeight();
        // E.g. a 200x100 bitmap gives corners (0,0), (200,0), (200,100), (0,100) and center
        // (100,50).
        this.bitmapPoints = new float[]{0.0F, 0.0F, width, 0.0F, width, height, 0.0F, height, width / 2.0F, height / 2.0F};
        this.mappedPoints = new float[10];

        // A matrix that is already present, e.g. from copy(), is used unchanged. Otherwise the
        // sticker is translated, then rotated about its translated center, then scaled about its
        // top-left corner, so the translation stays its top-left position as in setAlignment.
        if (this.options.matrix == null) {
            this.options.matrix = new Matrix();
            this.options.matrix.postTranslate(this.options.translateX, this.options.translateY);
            this.options.matrix.mapPoints(this.mappedPoints, this.bitmapPoints);
            // With translation (50, 80) and a 200x100 bitmap, the center maps to (150, 130), the
            // pivot for the rotation.
            float centerX = this.mappedPoints[8];
            float centerY = this.mappedPoints[9];
            this.options.matrix.postRotate(this.options.rotation, centerX, centerY);
            if (this.options.scale != 1.0F) {
                this.options.matrix.postScale(this.options.scale, this.options.scale,
                        this.options.translateX, this.options.translateY);
            }
        }
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    /**
     * The bitmap is released before the listener hears of it, so onDelete must not read
     * getWaterMark.
     */
    private void deleteSticker() {
        this.recycle();
        if (this.listener != null) {
            this.listener.onDelete(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {

        if (this.viewBounds == null) {
            this.viewBounds = new RectF(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());
        }

        boolean handled = true;
        float touchX = paramMotionEvent.getX();
        float touchY = paramMotionEvent.getY();
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Priority on press: resize icon first, then delete, horizontal flip, vertical
                // flip, then the body. Only a body press starts a drag and reports onTouchDown.
                if (isPointInResizeIcon(touchX, touchY)) {
                    rotating = true;
                    options.lastTouchY = touchY;
                    options.lastTouchX = touchX;
                } else {
                    if (isPointInDeleteIcon(touchX, touchY)) {
                        deletePressed = true;
                    } else if (isPointInFlipHorizontalIcon(touchX, touchY)) {
                        flipHorizontalPressed = true;
                    } else if (isPointInFlipVerticalIcon(touchX, touchY)) {
                        flipVerticalPressed = true;
                    } else if (isPointInBody(touchX, touchY)) {
                        if (listener != null) {
                            listener.onTouchDown(this);
                        }
                        options.lastTouchY = touchY;
                        options.lastTouchX = touchX;
                        moving = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A delete or flip fires only when the press began on that icon, the release is
                // still on it and the view is selected.
                if (deletePressed && isPointInDeleteIcon(paramMotionEvent.getX(), paramMotionEvent.getY()) && isSelected()) {
                    deleteSticker();
                    resetState();
                } else if (flipHorizontalPressed && isPointInFlipHorizontalIcon(paramMotionEvent.getX(), paramMotionEvent.getY()) && isSelected()) {
                    flipHorizontal(true);
                    // Toggled after mirroring so the flag tracks the net mirroring that
                    // setWaterMark replays when given these options.
                    options.flipHorizontal = !options.flipHorizontal;
                    resetState();
                } else if (flipVerticalPressed && isPointInFlipVerticalIcon(paramMotionEvent.getX(), paramMotionEvent.getY()) && isSelected()) {
                    flipVertical(true);
                    options.flipVertical = !options.flipVertical;
                    resetState();
                } else {
                    resetState();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    // Candidate absolute angle: stored rotation plus the finger's sweep.
                    float rotationDelta = options.rotation + getTouchAngleDelta(paramMotionEvent);
                    // Kept in [-180, 180), so a finger crossing the ±180 line or a full turn
                    // still lands on the snap ranges below.
                    rotationDelta = (rotationDelta % 360 + 540) % 360 - 180;
                    float rotationDiff;

                    // snap to 0, +-90 and +-180 degrees
                    if (rotationDelta > -1 && rotationDelta < 1) {
                        rotationDiff = 0 - options.rotation;
                    } else if (rotationDelta < -89 && rotationDelta > -91) {
                        rotationDiff = -90 - options.rotation;
                    }
                    else if (rotationDelta > 89 && rotationDelta < 91) {
                        rotationDiff = 90 - options.rotation;
                    }
                    else if (rotationDelta < -179 && rotationDelta > -181) {
                        rotationDiff = -180 - options.rotation;
                    }
                    else if (rotationDelta > 179 && rotationDelta < 181) {
                        rotationDiff = 180 - options.rotation;
                    }
                    else {
                        rotationDiff = rotationDelta - options.rotation;
                    }
                    options.rotation += rotationDiff;
                    options.matrix.postRotate(rotationDiff, mappedPoints[8], mappedPoints[9]);

                    // All four corners of the rectangle are the same distance from the center, so
                    // corner 0 gives the current half-diagonal, whichever corner holds the resize
                    // icon.
                    float oldDist = getDistanceToCenter(mappedPoints[0], mappedPoints[1]);
                    float newDist = getDistanceToCenter(paramMotionEvent.getX(), paramMotionEvent.getY());
                    float deltaDist = oldDist - newDist;
                    if (Math.sqrt(deltaDist * deltaDist) > 0) {
                        // Scale follows the ratio of finger to corner distance: at scale 1, a
                        // half-diagonal of 100 and the finger 150 from the center give 1.5. A
                        // result outside 0.4 to 3.2 is skipped for this step, leaving the scale
                        // unchanged.
                        float scF = newDist / oldDist;
                        float newScale = options.scale * scF;
                        if (newScale >= .4f && newScale <= 3.2f) {
                            options.matrix.postScale(scF, scF, mappedPoints[8], mappedPoints[9]);
                            options.scale = newScale;
                        }
                    }
                    invalidate();
                    options.lastTouchY = touchY;
                    options.lastTouchX = touchX;
                    // Returns at once, so super.dispatchTouchEvent is not called during a rotate.
                    return true;
                } else if (moving) {
                    float deltaX = touchX - options.lastTouchX;
                    float deltaY = touchY - options.lastTouchY;

                    rotating = false;
                    options.lastTouchY = touchY;
                    options.lastTouchX = touchX;


                    // The last touch was already updated, so steps of 2 px or less are dropped,
                    // not summed: a slow drag of 1.5 px steps does not move the sticker.
                    if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 2) {
                        if (isCenterInBounds(deltaX, deltaY)) {
                            options.matrix.postTranslate(deltaX, deltaY);
                            options.translateX += deltaX;
                            options.translateY += deltaY;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            default:
                break;
        }
        // Any active gesture consumes the event; otherwise, including after an UP has reset the
        // flags, the event goes to the normal View dispatch.
        handled = moving || rotating || deletePressed || flipVerticalPressed || flipHorizontalPressed || super.dispatchTouchEvent(paramMotionEvent);
        return handled;
    }

    /**
     * Returns the rectangle of this graphics matrix
     */
    public RectF getMatrixRect() {
        // Axis-aligned bounds of the four mapped corners; a rotated sticker gives a box larger
        // than its bitmap. Seeds come from corners 0 and 4, then the loop covers x at 0, 2, 4, 6
        // and y at 1, 3, 5, 7.
        float minX = mappedPoints[0];
        float minY = mappedPoints[1];
        float maxX = mappedPoints[4];
        float maxY = mappedPoints[5];
        int iX = -2;
        int iY = -1;
        for (int c = 0; c < 4; c++) {
            iX += 2;
            iY += 2;
            minX = Math.min(mappedPoints[iX], minX);
            minY = Math.min(mappedPoints[iY], minY);
            maxX = Math.max(mappedPoints[iX], maxX);
            maxY = Math.max(mappedPoints[iY], maxY);
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Transform state for one sticker: translation is the top-left position before rotation,
     * rotation is in degrees, scale is a factor, alpha is 0 to 1, and matrix stays null until
     * setWaterMark builds it. The last touch position is kept here for the active gesture.
     */
    public static final class StickerOptions {
        float alpha = 1;
        float lastTouchX = 0;
        float lastTouchY = 0;
        float rotation = 0;
        float translateX = 0;
        float translateY = 0;
        float scale = 1;
        boolean flipHorizontal = false;
        boolean flipVertical = false;
        Matrix matrix;
        public Matrix getMatrix() {
            return matrix;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        public void setTranslateX(float translateX) {
            this.translateX = translateX;
        }

        public float getTranslateX() {
            return translateX;
        }

        public void setTranslateY(float translateY) {
            this.translateY = translateY;
        }

        public float getTranslateY() {
            return translateY;
        }

        /**
         * Create a copy of these StickerOptions
         */
        public StickerOptions copy() {
            StickerOptions newOptions = new StickerOptions();
            newOptions.alpha = alpha;
            newOptions.flipVertical = flipVertical;
            newOptions.flipHorizontal = flipHorizontal;

            newOptions.lastTouchY = lastTouchY;
            newOptions.lastTouchX = lastTouchX;

            newOptions.rotation = rotation;
            newOptions.translateY = translateY;
            newOptions.translateX = translateX;
            newOptions.scale = scale;

            // A new Matrix, so transforming the copy leaves this one alone.
            newOptions.matrix = new Matrix(matrix);

            return newOptions;
        }
    }

    public StickerOptions getOptions() {
        return options;
    }

    public int getStickerAlpha() {
        // 255, fully opaque, when no paint exists yet.
        if (bitmapPaint == null) return 255;
        return bitmapPaint.getAlpha();
    }

    public Bitmap getWaterMark() {
        return waterMark;
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        if (this.waterMark != null && options.matrix != null) {
            // Remapped on every draw, so hit tests and gesture math follow the matrix as last
            // drawn.
            this.options.matrix.mapPoints(this.mappedPoints, this.bitmapPoints);
            paramCanvas.drawBitmap(this.waterMark, options.matrix, this.bitmapPaint);
            // Border and icons appear only while selected and editable, and never in
            // createScaledBitmap output.
            if (drawBorder && isSelected() && isAllowEdit()) {
                updateBorderPath();
                drawControls(paramCanvas);

            }
        }

    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setBackgroundFillColor(int backgroundFillColor) {
        this.backgroundFillColor = backgroundFillColor;
    }

    /**
     * Sets callback for sticker deleting event
     */
    public void setOnStickerDeleteListener(StickerListener listener) {
        // The same listener also receives onTouchDown and onTouchUp for drags.
        this.listener = listener;
    }

    /**
     * Sets sticker alpha
     * @param alpha - 0-255
     */
    public void setStickerAlpha(int alpha) {
        // Equal alpha returns early, skipping the redraw.
        if (alpha == bitmapPaint.getAlpha()) return;
        bitmapPaint.setAlpha(alpha);
        // Stored normalized, e.g. 128 becomes about 0.502.
        options.alpha = alpha / 255f;
        invalidate();
    }

    public interface StickerListener {
        void onDelete(View stickerView);
        void onTouchDown(View stickerView);
        void onTouchUp(View stickerView);
    }

    /**
     * Corner icon: its bitmap, size and the mappedPoints index of the corner it sits on. A resId
     * of -1 skips decoding and leaves the size at 0.
     */
    private final class ControlIcon{
        int pointIndex = 0;
        int resId;
        Bitmap bitmap;
        int width, height;

        ControlIcon () {}

        ControlIcon (int resId, int pointIndex){
            this.pointIndex = pointIndex;

            if (resId != -1){
                this.resId = resId;
                this.bitmap = BitmapFactory.decodeResource(getResources(), resId);
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }

        /**
         * Only the size is copied; the caller sets the bitmap and corner index itself.
         */
        ControlIcon copy() {
            ControlIcon copy = new ControlIcon ();
            copy.width = width;
            copy.height = height;
            return copy;
        }
        /**
         * Keys of the icons SparseArray.
         */
        static final int RESIZE = 1;
        static final int DELETE = 2;
        static final int FLIP_HORIZONTAL = 3;
        static final int FLIP_VERTICAL = 4;
    }
}
