package com.lordavia.common.adapter.listener;

import android.view.View;

/**
 * Row click: the clicked item view and its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
