package com.lordavia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view type is the index into getLayoutIds(). Data changes do not notify the list, except
 * setItems; callers notify for their own inserts and removals.
 */
public abstract class BaseRecyclerAdapter extends ChildClickRecyclerAdapter<BaseViewHolder> {
    protected ViewClickListener viewClickListener;

    public abstract int[] getLayoutIds();

    public abstract BaseViewHolder onCreateHolder(View view, int viewType);

    public abstract void onBindHolder(BaseViewHolder holder, int position);

    public abstract int getViewType(int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutIds()[viewType], parent, false);
        return withRowClicks(onCreateHolder(view, viewType));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItem(int position, Object item) {
        items.add(position, item);
    }

    /**
     * Rows come from the items only; a header view is not shown.
     */
    public void setHeader(View header) {
    }

    public void setOnChildClickListener(final BaseChildClickAdapter.ChildClickListener listener) {
        viewClickListener = listener == null ? null : new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                listener.onChildClick(view);
            }
        };
    }

    public interface OnItemClickListener extends com.lordavia.common.adapter.listener.OnItemClickListener {
    }

    public interface ViewClickListener {
        void onViewClick(View view);
    }
}
