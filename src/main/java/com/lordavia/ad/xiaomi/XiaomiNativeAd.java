/*
 * Loads a single Mimo news-feed ad into a container given by setContainer. The first such call
 * marks the ad as requested and starts the load. onAdLoaded builds the ad view and adds it to the
 * container, then tells the listener and the base class. close recycles the worker.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.adapter.NativeAd;
import com.xiaomi.ad.common.pojo.AdType;

//实现小米单个原生广告
public class XiaomiNativeAd extends NativeAd implements MimoAdListener {

    private IAdWorker adWorker;

    public XiaomiNativeAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void setContainer(ViewGroup container) throws Exception {
        // The base class keeps the container, which onAdLoaded later reads back through
        // getContainer().
        super.setContainer(container);

        // The flag is set before the request, so later setContainer calls never start a second load,
        // even if this one throws.
        if (!isRequested()) {
            requested = true;
            try {
                // The worker uses the container's context and parent, so setContainer must receive
                // a container already attached to a context.
                adWorker = AdWorkerFactory.getAdWorker(
                        container.getContext(), container, this, AdType.AD_STANDARD_NEWSFEED);
                adWorker.load(this.unitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdClick() {
        notifyClicked();
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdFailed(String s) {
        Log.e("XiaoMi NativeAd", s);
        notifyFailed();
    }

    @Override
    public void onAdLoaded(int i) {
        if (getContainer() != null && adWorker != null) {
            try {
                // Index 0 picks the first loaded ad. A null parent means the view is not attached
                // by the SDK, so it is added here.
                View view = this.adWorker.updateAdView(null, 0);
                getContainer().addView(view);
                if (listener != null) {
                    // -1 is passed to the listener's onAdChanged here, as the feed list does for
                    // its loads.
                    listener.onAdChanged(-1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Loaded is reported even when no container or worker was there and no view was added.
        notifyLoaded();
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onStimulateSuccess() {

    }

    /**
     * requested is not reset, so a setContainer call after close does not load again.
     */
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
}
