/*
 * Adds request tracking and time-based refresh on top of AdLoadable: markLoadTime stamps a load,
 * and needsRefresh compares the elapsed time with that stamp.
 */
package com.lordavia.ad.adapter;

public abstract class TimedAd extends AdLoadable {
    protected int sizeType = 2;
    private int adWidth = 0;
    protected boolean requested = false;
    private boolean autoRefresh = false;
    private long refreshIntervalMillis = 30000L;
    private long lastLoadTime = 0L;

    public TimedAd() {
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    protected int getAdWidth() {
        return this.adWidth;
    }

    protected boolean isRequested() {
        return this.requested;
    }

    protected void markNotRequested() {
        this.requested = false;
    }

    protected void markLoadTime() {
        this.lastLoadTime = System.currentTimeMillis();
    }

    /**
     * True whenever auto refresh is off; otherwise true only once more than 30000 ms have passed
     * since markLoadTime. Example: for an ad loaded at time t, it is false at t+30000 and true at
     * t+30001. Before any markLoadTime call it is true.
     */
    protected boolean needsRefresh() {
        return !this.autoRefresh || System.currentTimeMillis() - this.lastLoadTime > this.refreshIntervalMillis;
    }
}
