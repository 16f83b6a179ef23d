package com.lordavia.common.adapter;

public final class Listeners {
    private Listeners() {
    }

    public interface OnItemClickListener extends com.lordavia.common.adapter.listener.OnItemClickListener {
    }
}
