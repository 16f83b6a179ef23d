/*
 * Splash adapter keyed by an ad unit id, which subclasses show into a container of a given
 * Activity. It reports through the nested SplashAdListener, whose failure callback carries a
 * message instead of an AdAppInfo.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class SplashAd extends AdLoadable {
    /**
     * Nothing here sets it, so isLoaded returns false until a subclass does.
     */
    protected boolean loaded = false;
    protected String adUnitId;
    protected SplashAdListener listener;
    private String appId;
    /**
     * Defaults to 15000 ms, that is 15 seconds.
     */
    protected long timeoutMillis = 15000L;

    public SplashAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.setAdType("splash");
    }

    public abstract void show(Activity activity, ViewGroup container);

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    protected SplashAdListener getListener() {
        return this.listener;
    }

    public String getAppId() {
        return this.appId;
    }

    public interface SplashAdListener {
        void onAdShown();

        void onAdClosed();

        void onAdFailed(String message);
    }
}
