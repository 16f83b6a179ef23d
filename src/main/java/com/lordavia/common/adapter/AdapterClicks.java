package com.lordavia.common.adapter;

public final class AdapterClicks {
    private AdapterClicks() {
    }

    public interface ChildClickListener extends BaseChildClickAdapter.ChildClickListener {
    }
}
