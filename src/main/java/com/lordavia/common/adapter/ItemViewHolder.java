/*
 * Row holder type of BaseItemAdapter; it adds nothing to BaseViewHolder.
 */
package com.lordavia.common.adapter;

import android.view.View;

public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
