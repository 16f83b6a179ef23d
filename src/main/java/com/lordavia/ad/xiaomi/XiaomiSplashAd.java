/*
 * Shows a Mimo splash ad in a container the caller supplies. show creates a worker and asks it to
 * load and show. SDK callbacks go straight to the SplashAd listener, with a click and a dismissal
 * both reported as closed. The ad counts as loaded only once it is presented.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.adapter.SplashAd;
import com.xiaomi.ad.common.pojo.AdType;

//实现小米开屏广告
public class XiaomiSplashAd extends SplashAd implements MimoAdListener {

    private IAdWorker adWorker;

    public XiaomiSplashAd(String unitId) {
        super(unitId);
    }


    @Override
    public void show(Activity activity, ViewGroup container) {
        try {
            // Each show call creates a new worker and overwrites the field; close recycles only
            // the latest one.
            adWorker = AdWorkerFactory.getAdWorker(activity, container, this, AdType.AD_SPLASH);
            adWorker.loadAndShow(adUnitId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close(){
        try {
            if (adWorker != null){
                adWorker.recycle();
                adWorker = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClick() {
        if (getListener() != null) {
            // A click is reported the same way as a dismissal, so the listener gets onAdClosed
            // either way.
            getListener().onAdClosed();
        }
    }

    @Override
    public void onAdDismissed() {
        if (getListener() != null) {
            getListener().onAdClosed();
        }
    }

    @Override
    public void onAdFailed(String s) {
        Log.d("XiaoMi SplashAd", "onAdFailed, message: " + s);
        if (getListener() != null) {
            // Unlike the other formats, the failure message is passed on to the listener.
            getListener().onAdFailed(s);
        }
    }

    @Override
    public void onStimulateSuccess() {

    }

    @Override
    public void onAdLoaded(int i) {

    }

    @Override
    public void onAdPresent() {
        // The loaded flag is set on presentation rather than in onAdLoaded, which does nothing.
        loaded = true;
        if (getListener() != null) {
            getListener().onAdShown();
        }
    }
}
