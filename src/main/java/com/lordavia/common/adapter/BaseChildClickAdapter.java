package com.lordavia.common.adapter;

import android.view.View;

/**
 * Adapters whose rows hold clickable child views; clicks reach the listener set with
 * setOnChildClickListener.
 */
public abstract class BaseChildClickAdapter extends BaseRecyclerAdapter {

    public interface ChildClickListener {
        void onChildClick(View child);
    }
}
