package com.lordavia.common.adapter;

public final class ItemClicks {
    private ItemClicks() {
    }

    public interface OnItemClickListener extends com.lordavia.common.adapter.listener.OnItemClickListener {
    }
}
