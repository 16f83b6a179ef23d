/*
 * Adapts the Mimo SDK banner to the BannerAd base. load creates one banner worker, with this view
 * as both the container and the SDK listener. refresh recycles the worker. SDK clicks, failures
 * and loads are forwarded through the base notify methods.
 */
package com.lordavia.ad.xiaomi;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.adapter.BannerAd;
import com.xiaomi.ad.common.pojo.AdType;

//实现小米banner广告。
public class XiaomiBannerView extends BannerAd implements MimoAdListener {
    private IAdWorker adWorker;

    public XiaomiBannerView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void load(String unitId) {
        try {
            if (adWorker == null) {
                // The worker is reused across load calls until refresh clears it. Each load asks
                // the SDK to load and show again.
                adWorker = AdWorkerFactory.getAdWorker(getContext(), this, this, AdType.AD_BANNER);
            }
            adWorker.loadAndShow(unitId);
        } catch (Exception e) {
            Log.e("XiaomiBannerView", e.getMessage());
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void refresh() {
        try {
            if (adWorker != null) {
                adWorker.recycle(); // 回收banner广告相关资源
                // Nulling the field makes the next load create a fresh worker instead of using a
                // recycled one.
                adWorker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        Log.e("XiaomiBannerView", s);
        notifyFailed();
    }

    @Override
    public void onStimulateSuccess() {

    }

    @Override
    public void onAdLoaded(int i) {
        notifyLoaded();
    }

    @Override
    public void onAdPresent() {
    }
}
