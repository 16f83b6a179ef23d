package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.adapter.NativeFeedAd;
import com.xiaomi.ad.common.pojo.AdType;

// 实现小米原生信息流广告
public class XiaomiNativeAdList extends NativeFeedAd implements MimoAdListener {
    private IAdWorker adWorker;
    /**
     * Recorded only. Rotation in bindAd is governed by loadedAdCount.
     */
    private int requestCount = 0; // 请求广告数量
    private int loadedAdCount; // 加载到广告数量
    private int displayIndex; // 下一个显示的广告序号

    public XiaomiNativeAdList(Activity activity, String unitId) {
        super(activity, unitId);
        // getFeedAd in XiaomiAdProvider raises this to 3 after construction.
        sizeType = 2;
    }

    @Override
    public void attachContainer(ViewGroup container, int count) {
        // Even without a new load, the listener gets onAdChanged(-1), so the caller can rebind
        // with the ads already loaded.
        if (needsRefresh()) {
            super.attachContainer(container, count);
            requestCount = count;
            try {
                if (adWorker != null) {
                    adWorker.recycle();
                }
                // No container is given to the SDK here. Views are placed per slot in bindAd.
                adWorker = AdWorkerFactory.getAdWorker(context, null, this, AdType.AD_STANDARD_NEWSFEED);
                adWorker.load(unitId, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getListener() != null) {
                getListener().onAdChanged(-1);
            }
        }

    }

    @Override
    public void bindAd(ViewGroup container, int position) {
        // Fills only empty containers, and only after at least one ad has loaded. A slot that
        // already has a view keeps it.
        if (container.getChildCount() == 0 && adWorker != null && loadedAdCount > 0) {
            // 依次轮流显示已加载的广告
            try {
                View view = adWorker.updateAdView(container, displayIndex);
                if (view != null) {
                    container.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The index advances even if the view was null or the call threw. With 3 loaded ads,
            // empty slots get 0, 1, 2, 0, and so on.
            displayIndex ++;
            if (displayIndex >= loadedAdCount) {
                displayIndex = 0;
            }
        }
    }

    @Override
    public void close() {
        if (adWorker != null) {
            try {
                adWorker.recycle();
                adWorker = null;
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
        Log.e("XiaoMi NativeAdList", s);
        notifyFailed();
    }

    @Override
    public void onAdLoaded(int i) {
        // The SDK's count replaces the previous value and sets the rotation length used by
        // bindAd.
        loadedAdCount = i;
        if (getListener() != null) {
            getListener().onAdChanged(-1);
        }
        notifyLoaded();
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onStimulateSuccess() {

    }
}
