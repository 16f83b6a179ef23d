/*
 * Shows a splash ad in a container supplied by the caller, through the SDK's SplashAD. show builds
 * the SplashAD once, with this object as its listener, and logs a request; no separate load call
 * is made here. The callbacks forward presentation, dismissal and failure to the base listener
 * when one is set. They also log impressions, clicks and the two listed error codes.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.SplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class QqSplashAd extends SplashAd implements SplashADListener {
    private SplashAD splashAd;

    public QqSplashAd(String unitId) {
        super(unitId);
        setAdName("qq");
        setAdType("splash");
        setAdPosition("splash");
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        if (splashAd == null) {
            splashAd = new SplashAD(activity, container, getAppId(), adUnitId, this);
        }
        // Logged on every call, even though a second show reuses the existing SplashAD and starts
        // nothing new here.
        logRequest();
    }

    @Override
    public void onADClicked() {
        logClick();
    }

    @Override
    public void onADDismissed() {
        if (getListener() != null) {
            getListener().onAdClosed();
        }
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADPresent() {
        Log.i("QQSplashAd", "SplashADPresent");
        if (getListener() != null) {
            getListener().onAdShown();
        }
        // Impressions are counted on presentation, since onADExposure has an empty body.
        logImpression();
    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onNoAD(AdError adError) {
        if (getListener() != null) {
            getListener().onAdFailed("LoadSplashADFail, eCode=" + adError.getErrorCode());
        }
        if (adError.getErrorCode() == 3001 || adError.getErrorCode() == 3003 ) {
            logError();
        }
    }
}
