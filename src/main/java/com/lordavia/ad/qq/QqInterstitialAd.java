/*
 * Shows a full-screen interstitial through the SDK's InterstitialAD. The first show creates the
 * SDK object and its listener; every show, the first included, then requests an ad and logs the
 * request. A later show reuses the same object and issues another request. The ad is displayed
 * from onADReceive as soon as it arrives, before the base class is notified of the load. So show
 * alone covers the whole load-and-display cycle.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.util.Log;

import com.lordavia.ad.adapter.InterstitialAd;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class QqInterstitialAd extends InterstitialAd {
    private InterstitialAD interstitialAd;
    public QqInterstitialAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName("qq");
        setAdType("interstitial");
    }

    @Override
    public void show() {
        if (interstitialAd == null) {
            // Built from the activity and unitId held by the base class, plus the app id from
            // getAppId.
            interstitialAd = new InterstitialAD(activity, getAppId(), unitId);
            interstitialAd.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADClicked() {
                    super.onADClicked();
                    logClick();
                }

                @Override
                public void onADExposure() {
                    super.onADExposure();
                    logImpression();
                }

                @Override
                public void onADReceive() {
                    Log.i("QQInterstitialAd", "onADReceive");
                    if (QqInterstitialAd.this.interstitialAd != null) {
                        QqInterstitialAd.this.interstitialAd.show();
                    }
                    notifyLoaded();
                    logLoaded();
                }

                // Failures always call notifyFailed. An error is logged only for codes 3001 and
                // 3003.
                @Override
                public void onNoAD(AdError error) {
                    notifyFailed();
                    if (error.getErrorCode() == 3001 || error.getErrorCode() == 3003) {
                        logError();
                    }
                }
            });
        }

        // The listener is attached before this call, so no callback can arrive unhandled. The
        // request is logged only after loadAD returns.
        interstitialAd.loadAD();
        logRequest();
    }

}
