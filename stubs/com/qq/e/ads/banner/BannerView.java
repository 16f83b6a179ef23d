// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: a banner that shows the
// placeholder ad.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * Unlike the real SDK, which fetches banners from its server, loadAD succeeds whenever a network
 * is up and both ids are set, reporting receipt and exposure together.
 */
public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * The placeholder never changes, so there is nothing to rotate.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = PlaceholderAd.check(getContext(), appId, posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                removeAllViews();
                addView(PlaceholderAd.create(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                }));
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
