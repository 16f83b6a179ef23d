/*
 * Loads a batch of native express ads for a scrolling list and places them in row containers. When
 * needsRefresh allows, attachContainer records how many ads were asked for and requests that many
 * at one size. onADLoaded stores the returned views and calls onAdChanged(-1) on the listener so
 * the list can rebind. bindAd maps list positions to ads, one ad every getRowsPerAd rows, and
 * moves an ad view between containers as rows are recycled. A closed ad's position goes into
 * closedPositions, and bindAd never fills that position again. close destroys every loaded view.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.ad.util.ScreenUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QqNativeListAd extends NativeFeedAd implements NativeExpressAD.NativeExpressADListener {
    private List<NativeExpressADView> adViews;
    private NativeExpressAD nativeExpressAD;
    /**
     * Holds the last position each view was bound at, so onADClosed can turn a closed view back
     * into a list position.
     */
    private HashMap<NativeExpressADView, Integer> viewPositions = new HashMap<>();
    private ADSize adSize;
    /**
     * The count asked for by the latest attachContainer. bindAd caps the usable ads at this count,
     * and onNoAD logs this many errors.
     */
    private int requestedCount = 0;
    private Set<Integer> closedPositions = new HashSet<>();

    public QqNativeListAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName("qq");
        setAdType("native_small");
    }

    protected ADSize getAdSize(Context context) {
        // Computed on first use and cached. The width is screen pixels divided by density, so 1080
        // px at density 3 gives 360 dp, with a height of 100 dp.
        if (adSize == null) {
            float density = this.context.getResources().getDisplayMetrics().density;
            int width = (int) (ScreenUtils.getScreenWidth(this.context) / density);
            adSize = new ADSize(width, 100);
        }
        return adSize;
    }
    /**
     * A new request is made only when needsRefresh allows. Otherwise the listener just gets
     * onAdChanged(-1). One request is logged per ad asked for.
     */
    @Override
    public void attachContainer(ViewGroup container, int adCount) {
        if (needsRefresh()) {
            super.attachContainer(container, adCount);
            requestedCount = adCount;
            ADSize adSize = getAdSize(context);
            nativeExpressAD = new NativeExpressAD(context, adSize, getAppId(), unitId, this);
            nativeExpressAD.loadAD(adCount);
            for (int i = 0; i < adCount; i++) {
                logRequest();
            }
        } else {
            if (getListener() != null) {
                getListener().onAdChanged(-1);
            }
        }

    }

    @Override
    public void bindAd(ViewGroup container, int position) {
        if (adViews == null) return;
        if (adViews.size() == 0) return;
        // The usable count is the smaller of received and requested. The ad index is position
        // divided by getRowsPerAd. With 3 ads and getRowsPerAd 5, position 10 maps to ad 2, while
        // position 11 gives 2.2 and is skipped.
        int adCount = adViews.size() <= requestedCount ? adViews.size() : requestedCount;
        float factor = (float) position / getRowsPerAd();
        if (factor > adCount - 1) return;
        if (closedPositions.contains(position)) return;
        // Inside the range, a fractional factor is truncated rather than skipped. With 3 ads and
        // getRowsPerAd 5, position 6 gives 1.2 and binds ad 1.
        NativeExpressADView adView = adViews.get((int) factor);
        // 此View已经添加了
        if (container.getChildCount() > 0 &&container.getChildAt(0) == adView) return;

        // 删除父View中的广告
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // 删除之前添加的广告
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // A view can have only one parent, so it was detached from any earlier row above. The
        // position is recorded after render so that onADClosed can find it.
        container.addView(adView);
        adView.render();
        viewPositions.put(adView, position);
    }

    @Override
    public void close() {
        super.close();
        if (adViews != null) {
            // Destroys each view from the most recent load.
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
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
        // A view with no parent has no row to clear, so its close is ignored.
        if (adView.getParent() != null) {
            if (viewPositions.get(adView) != null) {
                Integer position = viewPositions.get(adView);
                // Nothing in this class removes entries, so bindAd skips this position for as long
                // as the instance lives.
                closedPositions.add(position);
            }
            ((ViewGroup) adView.getParent()).removeAllViews();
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
    public void onADLoaded(List<NativeExpressADView> list) {
        this.adViews = list;
        if (getListener() != null && adViews != null) {
            getListener().onAdChanged(-1);
        }
        notifyLoaded();
        // One load is logged per ad returned, which can be fewer than requestedCount.
        for (int i = 0; i < list.size(); i++) {
            logLoaded();
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        notifyFailed();
        if (adError.getErrorCode() == 3001 || adError.getErrorCode() == 3003) {
            // Logs one error per ad asked for, matching the per-ad request logging in
            // attachContainer.
            for (int i = 0; i < requestedCount; i++) {
                logError();
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {

    }

}
