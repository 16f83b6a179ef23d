/*
 * Feed-style native adapter that shares NativeAd's listener type and "native_small" tag, but does
 * not turn on auto refresh. As a result, TimedAd's needsRefresh returns true on every call unless
 * a subclass enables it. attachContainer marks the ad as requested; subclasses read that flag
 * through isRequested and reset it with markNotRequested.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

public abstract class NativeFeedAd extends TimedAd implements FeedAdSurface {
    protected Context context;
    protected String unitId;
    protected NativeAdSurface.NativeAdListener listener;
    private String appId;
    /**
     * Fixed at 10 with no setter; subclasses read it through getRowsPerAd.
     */
    private int rowsPerAd = 10;
    protected ConnectivityManager connectivityManager;

    public NativeFeedAd(Activity activity, String unitId) {
        this.context = activity;
        this.unitId = unitId;
        this.setAdType("native_small");
        // With a null activity, connectivityManager stays null.
        if(activity != null) {
            this.connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

    }

    public NativeAdSurface.NativeAdListener getListener() {
        return this.listener;
    }

    /**
     * This base version only marks the ad requested. The container and count are not used here.
     */
    public void attachContainer(ViewGroup container, int count) {
        this.requested = true;
    }

    public void setListener(NativeAdSurface.NativeAdListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    protected int getRowsPerAd() {
        return this.rowsPerAd;
    }

    @Override
    public void close() {
    }
}
