/*
 * Adds a settable show count, defaulting to 2, on top of AdBase.
 */
package com.lordavia.ad.adapter;

public abstract class AdLoadable extends AdBase {
    protected int showCount = 2;
    private boolean autoReload = false;

    public AdLoadable() {
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
