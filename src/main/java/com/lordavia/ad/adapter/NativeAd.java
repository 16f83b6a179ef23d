/*
 * Native ad adapter for an Activity and an ad unit id, tagged "native_small" with auto refresh
 * switched on, so TimedAd's needsRefresh applies its time interval. It holds its display container
 * weakly and reports through its own NativeAdListener rather than AdBase's list.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class NativeAd extends TimedAd implements NativeAdSurface {
    protected String unitId;
    protected Context context;
    private String appId;
    /**
     * Weak so the ad does not keep the container view alive; getContainer returns null once the
     * view is collected or if setContainer was never called.
     */
    protected WeakReference<ViewGroup> container;
    protected NativeAdListener listener;
    protected ConnectivityManager connectivityManager;

    public NativeAd(Activity activity, String unitId) {
        this.context = activity;
        this.unitId = unitId;
        this.setAdType("native_small");
        this.setAutoRefresh(true);
        // A null activity is accepted and simply leaves connectivityManager null.
        if(activity != null) {
            this.connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

    }

    protected ViewGroup getContainer() {
        return this.container != null && this.container.get() != null?this.container.get():null;
    }

    /**
     * Rejects null with a checked Exception instead of storing an empty reference.
     */
    public void setContainer(ViewGroup container) throws Exception {
        if(container == null) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        } else {
            this.container = new WeakReference<>(container);
        }
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void onLoaded() {
    }

    @Override
    public void close() {
    }
}
