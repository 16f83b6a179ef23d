/*
 * Holds the container that a list row's native feed ad is bound into, looked up from the row view
 * when the holder is built.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

/**
 * 列表中的广告ViewHolder
 */

public class AdViewHolder extends BaseViewHolder {
    public ViewGroup adContainer = (ViewGroup) findView(R.id.ad_container);

    public AdViewHolder(View view) {
        super(view);
    }
}
