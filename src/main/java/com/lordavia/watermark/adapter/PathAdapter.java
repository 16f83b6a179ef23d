/*
 * Shows a breadcrumb of path segments, one string per row. An empty first segment is shown as the
 * internal storage label. Every segment except the last is enabled and carries a right arrow, and
 * the last one is shown disabled without an arrow.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

public class PathAdapter extends BaseRecyclerAdapter {
    private Context context;
    private Drawable arrowDrawable;
    public PathAdapter(Context context) {
        this.context = context;

        // The arrow is loaded once with the current theme and given its intrinsic bounds; it may
        // be null, and then rows show no arrow.
        arrowDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_arrow_right, context.getTheme());
        if(arrowDrawable != null) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_path};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        String title = (String) getItem(position);
        // Only the root segment at position 0 gets the storage label when empty; empty segments
        // elsewhere stay blank.
        if(position == 0 && TextUtils.isEmpty(title)) {
            title = context.getString(R.string.internal_storage);
        }
        if(holder.itemView instanceof TextView) {
            TextView tv = (TextView) holder.itemView;
            tv.setText(title);
            // With three segments, rows 0 and 1 are enabled and row 2, the current folder, is
            // disabled.
            tv.setEnabled(position != getItemCount() - 1);
            // Reads the enabled state just set, so the arrow appears exactly on enabled rows.
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, tv.isEnabled() ? arrowDrawable : null, null);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }
}
