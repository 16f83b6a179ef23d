package com.lordavia.ad.qq;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.ad.util.ScreenUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QqNativeAd extends NativeAd implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressADView adView;
    private NativeExpressAD nativeExpressAd;

    public QqNativeAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName("qq");
        setAdType("native_small");
    }

    /**
     * requested stays true from the request until onADLoaded, onNoAD or close clears it. Repeated
     * calls therefore never stack requests.
     */
    @Override
    public void setContainer(ViewGroup container) throws Exception {
        super.setContainer(container);
        if (isRequested()) return;
        float density = context.getResources().getDisplayMetrics().density;
        int width;
        // Width is in dp: screen pixels divided by density, so 1080 px at density 3 gives 360. A
        // nonzero adWidth is used directly as the width.
        int height = 100;
        if (getAdWidth() == 0) {
            width = (int) (ScreenUtils.getScreenWidth(context) / density);
        } else {
            width = getAdWidth();
        }

        // Any sizeType other than 3, 1 or 5 keeps the 100 dp height. For 5, a width of 300 gives
        // (int)(300*4/3F) = 400.
        if (sizeType == 3) {// 中图ADSize(300, 260)
            height = 260;
            width = 300;
            setAdType("native_middle");
        } else if (sizeType== 1) {//大图ADSize(300, 340)
            height = 340;
            width = 300;
            setAdType("native_big");
        } else if (sizeType== 5 && getAdWidth() > 0) {//高为宽的4/3
            width = getAdWidth();
            height = (int) (width * 4 / 3F);
            setAdType("native_big");
        }
        ADSize adSize = new ADSize(width, height);
        nativeExpressAd = new NativeExpressAD(context, adSize, getAppId(), unitId, this);
        // Only one ad is requested. requested is set after loadAD returns, so an exception from
        // construction leaves the instance not requested.
        nativeExpressAd.loadAD(1);
        requested = true;
        logRequest();
    }

    /**
     * The container reference and its target are both checked, because either may be empty by the
     * time loading finishes.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();

        // 需要刷新时重新请求广告
        if (container != null
                && container.get() != null
                && needsRefresh()) {
            Log.d("QQNativeAd", " resume request again");
            try {
                setContainer(container.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * markNotRequested lets the next setContainer issue a fresh request.
     */
    @Override
    public void close() {
        super.close();
        markNotRequested();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        logClick();
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // The container is hidden only while it still holds children. An already empty container
        // is left as it is.
        if (container.get() != null && container.get().getChildCount() > 0) {
            container.get().removeAllViews();
            container.get().setVisibility(View.GONE);

        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        logImpression();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adViews) {
        Log.d("QQNativeAd", "onADLoaded: " + adViews.size());
        // Clearing requested here is what allows the next setContainer to request again.
        markNotRequested();
        notifyLoaded();
        logLoaded();

        // 销毁上一次的view
        if (adView != null) {
            adView.destroy();
        }

        if (container.get() == null) return;
        // 保持广告显示区域可见
        if (container.get().getVisibility() != View.VISIBLE) {
            container.get().setVisibility(View.VISIBLE);
        }

        // 清除之前添加的广告
        if (container.get().getChildCount() > 0) {
            container.get().removeAllViews();
        }

        // Only the first view is used, matching the loadAD(1) request.
        adView = adViews.get(0);
        container.get().addView(adView);
        adView.render();
        markLoadTime();
        if (listener != null) {
            listener.onAdChanged(-1);
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Clears requested so that a later setContainer can retry.
        markNotRequested();
        notifyFailed();
        if (adError.getErrorCode() == 3001 || adError.getErrorCode() == 3003) {
            logError();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {

    }
}
