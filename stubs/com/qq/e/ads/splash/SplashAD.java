// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: a splash that shows the
// placeholder ad in the container for three seconds, then is dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * Unlike the real SDK, which fetches splashes from its server, this shows one whenever a network
 * is up and both ids are set, calling onADTick only once.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 3000;

    public SplashAD(final Activity activity, final ViewGroup container, final String appId, final String posId,
                    final SplashADListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = PlaceholderAd.check(activity, appId, posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                final View ad = PlaceholderAd.create(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MILLIS);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onADDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
