/*
 * Shared base for ad adapters: it keeps one AdAppInfo describing the ad's name, position and type,
 * fans ad events out to a listener list, and reports analytics events through an optional
 * AnalysisLogger. The setters create the AdAppInfo on first use. The log methods turn it into an
 * event key with AnalysisKeys.buildEventKey, which yields a key only when all three parts are set.
 * Nothing here creates the listener list, so the notify methods do nothing until it exists, and
 * close only empties it.
 */
package com.lordavia.ad.adapter;

import com.lordavia.ad.AdAppInfo;
import com.lordavia.ad.analysis.AnalysisKeys;
import com.lordavia.ad.analysis.AnalysisLogger;

import java.util.Iterator;
import java.util.List;

public abstract class AdBase {
    /**
     * May be null; every method that reads it checks for null first, and null entries inside it
     * are skipped.
     */
    protected List<AdListener> listeners;
    /**
     * Created lazily by whichever setter runs first, so the three setters can be called in any
     * order.
     */
    protected AdAppInfo adInfo;
    private AnalysisLogger analysisLogger;

    public AdBase() {
    }

    public void setAnalysisLogger(AnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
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

    public void close() {
        this.clearListeners();
    }

    protected void setAdName(String name) {
        if(this.adInfo == null) {
            this.adInfo = new AdAppInfo();
        }

        this.adInfo.setAdName(name);
    }

    /**
     * All four notify methods walk the list in insertion order and hand each listener the same
     * adInfo reference.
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

    public void clearListeners() {
        if(this.listeners != null) {
            this.listeners.clear();
        }

    }

    /**
     * buildEventKey reads adInfo without a null check, so a setter must have run before any log
     * call while a logger is set. A null key, returned when a part has no short code, is passed to
     * the logger unchanged.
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
}
