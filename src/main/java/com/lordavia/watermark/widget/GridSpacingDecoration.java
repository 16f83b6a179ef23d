package com.lordavia.watermark.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} that provide spacing between two items in a grid style
 * layout. This does not support inserted views in layout. (Header and Footer views)
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;
    private GridLayoutManager layoutManager;

    /**
     * A non-zero spacing overrides both directions; with spacing 0 the separate values are used.
     */
    private GridSpacingDecoration(Builder builder) {
        includeEdge = builder.includeEdge;
        int spacing = builder.spacing;
        if (spacing != 0) {
            horizontalSpacing = spacing;
            verticalSpacing = spacing;
        } else {
            horizontalSpacing = builder.horizontalSpacing;
            verticalSpacing = builder.verticalSpacing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        // Cached on the first call. The parent must use a GridLayoutManager, or the cast fails.
        if ( layoutManager == null ) {
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        }
        int spanCount = layoutManager.getSpanCount();

        final int itemPosition = parent.getChildAdapterPosition(view);
        final int itemSpanSize = layoutManager.getSpanSizeLookup().getSpanSize(itemPosition);
        final int itemSpanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(itemPosition,
                spanCount);
        final int itemCount = parent.getAdapter().getItemCount();
        // For single-span items, a row is last when position + spanCount - spanIndex passes the
        // last index. With 3 spans and 7 items, position 6 at index 0 gives 9 > 6, which counts as
        // the last row. A wider item counts the rest of its row in its own span size, so a
        // full-width last item gives position + 1.
        boolean lastRow = itemSpanSize == 1 ? itemPosition +
                spanCount - itemSpanIndex > itemCount - 1 : itemPosition + (spanCount - itemSpanIndex) / itemSpanSize > itemCount - 1;
        boolean firstRow = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0;

        if (includeEdge) {
            // Outer edges get full spacing and each column the same total. With spacing 12 and 3
            // columns, index 0 gets left 12 and right 4, and index 1 gets left 8 and right 8.
            outRect.left = horizontalSpacing - horizontalSpacing * itemSpanIndex / spanCount;
            outRect.right = horizontalSpacing * (itemSpanIndex + itemSpanSize) / spanCount;
            outRect.top = verticalSpacing;
            outRect.bottom = lastRow ? verticalSpacing : 0;
        } else {
            // Outer edges get none. With spacing 12 and 3 columns, index 0 gets 0/8, index 1 gets
            // 4/4 and index 2 gets 8/0, leaving a 12 gap between columns.
            outRect.left = horizontalSpacing * itemSpanIndex / spanCount;
            outRect.right = horizontalSpacing - horizontalSpacing * (itemSpanIndex + itemSpanSize)
                    / spanCount;
            // Rows are separated only by top space here, so bottom is never set.
            outRect.top = firstRow ? 0 : verticalSpacing;
        }
    }

    public static final class Builder {
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean includeEdge;
        private int spacing = 0;

        private Builder() {

        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        // The edges have no spacing of their own: includeEdge gives them the full spacing.
        public Builder setEdgeSpacing(int edgeSpacing) {
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }
}
