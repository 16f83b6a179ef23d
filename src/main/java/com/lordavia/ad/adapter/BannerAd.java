/*
 * Constructing a banner tags it with type "banner" and looks up the system ConnectivityManager for
 * subclasses. addListener, the notify methods and the log methods then work on the view's own
 * listener list, AdAppInfo and logger, in the same way AdBase's do. Being a RelativeLayout, it
 * goes straight into a view hierarchy, and getActivity finds the hosting Activity from the view's
 * context. Calling refresh or clearListeners drops every registered listener, so callers must add
 * them again afterwards.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdAppInfo;
import com.lordavia.ad.analysis.AnalysisKeys;
import com.lordavia.ad.analysis.AnalysisLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View-based banner with its own listener list and analytics hooks instead of extending AdBase.
 * Its AdAppInfo holds the ad's network name, position and type, which AnalysisKeys reads.
 */
public abstract class BannerAd extends RelativeLayout implements AdSlot {
    private String appId;
    protected List<AdListener> listeners;
    /**
     * Never null after construction, because the constructor calls setAdType, which creates it.
     */
    protected AdAppInfo adInfo;
    /**
     * Starts as WRAP_CONTENT; getInitialHeight reports whatever value subclasses leave here.
     */
    protected int initialHeight = LayoutParams.WRAP_CONTENT;
    private AnalysisLogger analysisLogger;
    protected ConnectivityManager connectivityManager;

    public BannerAd(Context context) {
        super(context);
        this.setAdType("banner");
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Creates the list on the first call. Null listeners are ignored, while a listener added twice
     * is kept twice and notified twice.
     */
    public void addListener(AdListener listener) {
        if(this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        if(listener != null) {
            this.listeners.add(listener);
        }

    }

    /**
     * In this base version, refresh only empties the listener list.
     */
    public void refresh() {
        this.clearListeners();
    }

    /**
     * Each notify method calls listeners in insertion order, passes the shared adInfo and skips
     * null entries.
     */
    protected void notifyLoaded() {
        if(this.listeners != null) {
            Iterator<AdListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                AdListener listener = iterator.next();
                if(listener != null) {
                    listener.onAdLoaded(this.adInfo);
                }
            }
        }

    }

    protected void notifyClicked() {
        if(this.listeners != null) {
            Iterator<AdListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                AdListener listener = iterator.next();
                if(listener != null) {
                    listener.onAdClicked(this.adInfo);
                }
            }
        }

    }

    protected void notifyClosed() {
        if(this.listeners != null) {
            Iterator<AdListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                AdListener listener = iterator.next();
                if(listener != null) {
                    listener.onAdClosed(this.adInfo);
                }
            }
        }

    }

    protected void notifyFailed() {
        if(this.listeners != null) {
            Iterator<AdListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                AdListener listener = iterator.next();
                if(listener != null) {
                    listener.onAdFailed(this.adInfo);
                }
            }
        }

    }

    /**
     * Unwraps the context one base context at a time and tests each level for Activity before
     * unwrapping, because Activity is itself a ContextWrapper. For example, a banner built with a
     * theme wrapper around an Activity gets that Activity on the second step. A chain that ends at
     * a non-wrapper context without meeting an Activity returns null.
     */
    protected Activity getActivity() {
        for(Context context = this.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
            if(context instanceof Activity) {
                return (Activity)context;
            }
        }

        return null;
    }

    public String getAdAppId() {
        return this.appId;
    }

    /**
     * Null-safe on adInfo; the value is still null when the matching setter has not been called.
     */
    public String getAdPosition() {
        return this.adInfo == null?null:this.adInfo.getAdPosition();
    }

    public String getAdType() {
        return this.adInfo == null?null:this.adInfo.getAdType();
    }

    public AnalysisLogger getAnalysisLogger() {
        return this.analysisLogger;
    }

    public int getInitialHeight() {
        return this.initialHeight;
    }

    public void clearListeners() {
        if(this.listeners != null) {
            this.listeners.clear();
        }

    }

    /**
     * Skipped when no logger is set. The key is null unless name, position and type all map to
     * short codes, and setAdName is protected, so a subclass must call it before any key can be
     * built.
     */
    protected void logRequest() {
        if(this.analysisLogger != null) {
            this.analysisLogger.log(AnalysisKeys.buildEventKey(this.adInfo, "req"));
        }

    }

    protected void logLoaded() {
        if(this.analysisLogger != null) {
            this.analysisLogger.log(AnalysisKeys.buildEventKey(this.adInfo, "ld"));
        }

    }

    protected void logImpression() {
        if(this.analysisLogger != null) {
            this.analysisLogger.log(AnalysisKeys.buildEventKey(this.adInfo, "imp"));
        }

    }

    protected void logClick() {
        if(this.analysisLogger != null) {
            this.analysisLogger.log(AnalysisKeys.buildEventKey(this.adInfo, "ck"));
        }

    }

    protected void logError() {
        if(this.analysisLogger != null) {
            this.analysisLogger.log(AnalysisKeys.buildEventKey(this.adInfo, "c_err"));
        }

    }

    public void setAdAnalysisLogger(AnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
    }

    public void setAdAppId(String appId) {
        this.appId = appId;
    }

    protected void setAdName(String name) {
        if(this.adInfo == null) {
            this.adInfo = new AdAppInfo();
        }

        this.adInfo.setAdName(name);
    }

    public void setAdPosition(String position) {
        if(this.adInfo == null) {
            this.adInfo = new AdAppInfo();
        }

        this.adInfo.setAdPosition(position);
    }

    public void setAdType(String type) {
        if(this.adInfo == null) {
            this.adInfo = new AdAppInfo();
        }

        this.adInfo.setAdType(type);
    }

    /**
     * Deprecated alias that adds rather than replaces, so earlier listeners stay registered.
     */
    @Deprecated
    public void setBaseAdListener(AdListener listener) {
        this.addListener(listener);
    }
}
