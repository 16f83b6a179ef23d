/*
 * Defines a stamp template list with one layout and one view type; rows are shown as inflated,
 * with no per-item data.
 */
package com.lordavia.watermark.adapter;

import android.view.View;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

/**
 * 印章列表
 */

public class StampTemplateAdapter extends BaseRecyclerAdapter {
    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_stamp_template};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new BaseViewHolder(view);
    }

    /**
     * Binding does nothing, so every row looks the same whatever its item.
     */
    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }
}
