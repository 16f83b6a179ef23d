/*
 * Interstitial adapter bound to an Activity and an ad unit id. The constructor tags it
 * "interstitial" and needs a non-null activity to look up the ConnectivityManager.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

public abstract class InterstitialAd extends AdBase implements InterstitialSurface {
    protected Activity activity;
    protected String unitId;
    private boolean closed = false;
    private String appId;
    protected ConnectivityManager connectivityManager;

    public InterstitialAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        this.setAdType("interstitial");
        this.connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Ignores the layout and falls through to the no-argument show.
     */
    public void show(RelativeLayout layout) {
        this.show();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void onShown() {
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Empty override: unlike AdBase.close, closing leaves the listener list untouched.
     */
    @Override
    public void close() {
    }
}
