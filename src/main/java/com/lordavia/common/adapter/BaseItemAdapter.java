package com.lordavia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view type is the index into getItemLayouts(). Row clicks go to the listener set with
 * setOnItemClickListener; subclasses send their child-view clicks through onItemClickListener.
 */
public abstract class BaseItemAdapter extends ChildClickRecyclerAdapter<ItemViewHolder> {
    protected ChildClickSink onItemClickListener;

    public abstract ItemViewHolder onCreateViewHolder(View itemView, int viewType);

    public abstract int[] getItemLayouts();

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayouts()[viewType], parent, false);
        return withRowClicks(onCreateViewHolder(view, viewType));
    }

    public void setOnChildClickListener(final BaseChildClickAdapter.ChildClickListener listener) {
        onItemClickListener = listener == null ? null : new ChildClickSink() {
            @Override
            public void onItemClick(View child) {
                listener.onChildClick(child);
            }
        };
    }

    public interface ChildClickSink {
        void onItemClick(View child);
    }
}
