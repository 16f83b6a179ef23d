package com.lordavia.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type is the index into getItemLayouts(). Row clicks go to the listener set with
 * setOnItemClickListener; subclasses send their child-view clicks through onItemClickListener.
 */
public abstract class BaseItemAdapter extends ChildClickRecyclerAdapter<ItemViewHolder> {
    protected final List<Object> items = new ArrayList<>();
    protected ChildClickSink onItemClickListener;
    private com.lordavia.common.adapter.listener.OnItemClickListener rowClickListener;

    public abstract ItemViewHolder onCreateViewHolder(View itemView, int viewType);

    public abstract int[] getItemLayouts();

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayouts()[viewType], parent, false);
        final ItemViewHolder holder = onCreateViewHolder(view, viewType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (rowClickListener != null && position != RecyclerView.NO_POSITION) {
                    rowClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(com.lordavia.common.adapter.listener.OnItemClickListener listener) {
        rowClickListener = listener;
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
