/*
 * Shows a Mimo interstitial over the activity's decor view. The first show only starts a load.
 * onAdLoaded then shows the ad on the main thread after 300 ms. A show call while the worker is
 * already ready displays it at once. close runs the base close and recycles the worker.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.adapter.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米插屏广告：未就绪时先加载，加载完成后延迟展示。
 */
public class XiaomiInterstitialAd extends InterstitialAd implements MimoAdListener {
    /**
     * Created lazily by show() and dropped in close().
     */
    private IAdWorker adWorker;
    private Handler handler = new Handler(Looper.getMainLooper());

    public XiaomiInterstitialAd(Activity activity, String unitId) {
        super(activity, unitId);

    }

    @Override
    public void show() {
        try {
            if (adWorker == null) {
                // The decor view is the container, so the interstitial is attached to the
                // activity's whole window.
                adWorker = AdWorkerFactory
                        .getAdWorker(activity, ((ViewGroup) activity.getWindow().getDecorView()), this,
                                AdType.AD_INTERSTITIAL);
            }
            // When not ready, this call only loads, and display happens later in onAdLoaded.
            if (!adWorker.isReady()) {
                adWorker.load(this.unitId);
            } else {
                adWorker.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The base close runs first, and the worker is recycled even if that order matters for the
        // base state.
        super.close();
        try {
            if (adWorker != null) {
                adWorker.recycle();
                adWorker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击
     */
    @Override
    public void onAdClick() {
        notifyClicked();
    }

    /**
     * 广告展示关闭
     */
    @Override
    public void onAdDismissed() {
    }

    /**
     * 广告加载失败
     *
     * @param s 错误信息
     */
    @Override
    public void onAdFailed(String s) {
        // The SDK's error text is not logged or passed on; only a failure notification is sent.
        notifyFailed();
    }

    /**
     * 广告加载完成
     *
     * 可以在此展示广告
     *
     * @param i 广告条数
     */
    @Override
    public void onAdLoaded(int i) {
        // Posting to the main looper puts show on the UI thread. The check inside the task matters
        // because close may have recycled and nulled the worker during the 300 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adWorker != null && adWorker.isReady()) {
                        adWorker.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * 广告展示完成
     *
     * 可以在此回传展现
     */
    @Override
    public void onAdPresent() {
    }

    /**
     * 激励视频播放完成
     */
    @Override
    public void onStimulateSuccess() {
    }
}
