package com.lordavia.common.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class ChildClickRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnChildClickListener extends BaseChildClickAdapter.ChildClickListener {
    }
}
