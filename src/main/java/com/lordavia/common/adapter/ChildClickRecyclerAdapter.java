package com.lordavia.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list and row clicks that BaseRecyclerAdapter and BaseItemAdapter share. Row clicks go
 * to the listener set with setOnItemClickListener; child-view clicks are each subclass's own.
 */
public abstract class ChildClickRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<Object> items = new ArrayList<>();
    private com.lordavia.common.adapter.listener.OnItemClickListener rowClickListener;

    /**
     * Sends the row's clicks, with its adapter position, to the listener set with
     * setOnItemClickListener.
     */
    protected VH withRowClicks(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns the removed item.
     */
    @SuppressWarnings("unchecked")
    public <T> T removeItem(int position) {
        return (T) items.remove(position);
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

    public interface OnChildClickListener extends BaseChildClickAdapter.ChildClickListener {
    }
}
