package com.lordavia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view type is the index into getItemLayouts(). Row clicks go to the listener set with
 * setOnItemClickListener; subclasses send their child-view clicks through childClickListener.
 */
public abstract class BaseItemAdapter extends ChildClickRecyclerAdapter<ItemViewHolder> {
    protected BaseChildClickAdapter.ChildClickListener childClickListener;

    public abstract ItemViewHolder onCreateViewHolder(View itemView, int viewType);

    public abstract int[] getItemLayouts();

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayouts()[viewType], parent, false);
        return withRowClicks(onCreateViewHolder(view, viewType));
    }

    public void setOnChildClickListener(BaseChildClickAdapter.ChildClickListener listener) {
        childClickListener = listener;
    }
}
