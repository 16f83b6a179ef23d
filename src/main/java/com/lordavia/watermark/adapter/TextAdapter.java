/*
 * Shows a list of strings, one per row, in a single text layout with one view type.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

public class TextAdapter extends BaseRecyclerAdapter {
    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_text};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        String text = (String) getItem(position);
        // The text is set only when the row's root view is a TextView; with any other root the row
        // is left unchanged.
        if(holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(text);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }
}
