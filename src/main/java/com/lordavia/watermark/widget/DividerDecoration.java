/*
 * Draws divider drawables between neighbouring RecyclerView children: a horizontal one under a
 * child and a vertical one to its right. getItemOffsets reserves space for them at each child's
 * bottom and right. In overlay mode it reserves none, and onDrawOver paints the dividers over the
 * child's own edge. Dividers are drawn only between neighbours whose edges meet and whose
 * elevations match, and they fade with the children's alpha.
 */
package com.lordavia.watermark.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable horizontalDivider;
    private final Drawable verticalDivider;

    private final int dividerWidth;
    private final int dividerHeight;

    private final boolean overlay;

    public DividerDecoration(@Nullable Drawable horizontalDivider,@Nullable Drawable verticalDivider, boolean overlay) {
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
        // A null drawable gives a size of 0, which turns off both the space and the drawing in
        // that direction.
        this.dividerHeight = horizontalDivider != null ? horizontalDivider.getIntrinsicHeight() : 0;
        this.dividerWidth = verticalDivider != null ? verticalDivider.getIntrinsicWidth() : 0;
        this.overlay = overlay;
    }

    /**
     * Gives only horizontal dividers, drawn below each child.
     */
    public DividerDecoration(@Nullable Drawable divider, boolean overlay) {
        this(divider,null,overlay);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (overlay) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, dividerWidth, dividerHeight);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }

        // Distance within which the edges of two neighbouring children count as touching.
        float verticalOverlap = overlay ? 1f : dividerWidth + 1;
        // Without overlay, a gap up to the divider size still counts. With dividerHeight 2, rows 2
        // px apart differ by 2, which is below 3 and matches.
        float horizontalOverlap = overlay ? 1f : dividerHeight + 1;

        // Walks neighbouring pairs in child order, so the last child never gets a divider after
        // it.
        for (int i = 0; i < childCount - 1; i++) {
            View thisChild = parent.getChildAt(i);
            View nextChild = parent.getChildAt(i + 1);

            // Skip pairs where either child is not visible.
            if (thisChild.getVisibility() != View.VISIBLE || nextChild.getVisibility() != View.VISIBLE) {
                continue;
            }

            // Translation is added so that children moved by animations are matched by where they
            // appear.
            float thisBottom = thisChild.getBottom() + ViewCompat.getTranslationY(thisChild);
            float nextTop = nextChild.getTop() + ViewCompat.getTranslationY(nextChild);

            float thisRight = thisChild.getRight() + ViewCompat.getTranslationX(thisChild);
            float nextLeft = nextChild.getLeft() + ViewCompat.getTranslationX(nextChild);

            // Only draw a divider where the edges of the two children meet.
            if ((dividerHeight != 0 && Math.abs(nextTop - thisBottom) < horizontalOverlap ) ||
                    (dividerWidth != 0 && Math.abs(nextLeft - thisRight) < verticalOverlap)) {
                // If the two children are not at the same elevation, don't draw a divider.
                float thisElevation = ViewCompat.getElevation(thisChild) + ViewCompat.getTranslationZ(thisChild);
                float nextElevation=  ViewCompat.getElevation(nextChild) + ViewCompat.getTranslationZ(nextChild);
                // The threshold is 1, so elevations of 4 and 4.5 still count as equal.
                if (!(Math.abs(nextElevation - thisElevation) < 1f)) {
                    continue;
                }

                // The sum of both alphas runs from 0 to 2. Two opaque children give 127.5 * 2 +
                // 0.5, which is 255; with one child fully faded the result is 128.
                float fading = ViewCompat.getAlpha(thisChild) + ViewCompat.getAlpha(nextChild);

                // Rounded to the nearest pixel; both dividers follow thisChild's translation only.
                int transX = (int) (ViewCompat.getTranslationX(thisChild) + 0.5f);
                int transY = (int) (ViewCompat.getTranslationY(thisChild) + 0.5f);

                // When either edge test passes, every divider that is present is drawn, not only
                // the one whose edges met.
                if (dividerHeight != 0) {
                    int left = thisChild.getLeft();
                    int right = thisChild.getRight();
                    // In overlay mode the divider sits inside the child's bottom edge; otherwise
                    // it sits in the gap reserved below the child.
                    int top = thisChild.getBottom() - (overlay ? dividerHeight : 0);
                    int bottom = top + dividerHeight;
                    horizontalDivider.setAlpha((int) (127.5f * fading + 0.5f));
                    horizontalDivider.setBounds(left + transX, top + transY, right + transX, bottom + transY);
                    horizontalDivider.draw(c);
                }

                if (dividerWidth != 0) {
                    // Same placement rule at the right edge: inside it in overlay mode, in the
                    // reserved gap otherwise.
                    int left = thisChild.getRight() - (overlay ? dividerWidth : 0);
                    int right = left + dividerWidth;
                    int top = thisChild.getTop();
                    int bottom = thisChild.getBottom();
                    verticalDivider.setAlpha((int) (127.5f * fading + 0.5f));
                    verticalDivider.setBounds(left + transX, top + transY, right + transX, bottom + transY);
                    verticalDivider.draw(c);
                }
            }
        }
    }
}
