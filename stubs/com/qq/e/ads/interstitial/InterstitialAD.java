// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: an interstitial that
// shows the placeholder ad in a dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * Unlike the real SDK, which asks its server, onADReceive here only means a network is up and both
 * ids are set; exposure comes as the dialog opens.
 */
public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean received;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdError error = PlaceholderAd.check(activity, appId, posId);
                received = error == null;
                if (error != null) {
                    listener.onNoAD(error);
                } else {
                    listener.onADReceive();
                }
            }
        });
    }

    /**
     * Shows the received ad once; call loadAD again for the next one.
     */
    public void show() {
        if (!received || activity.isFinishing()) {
            return;
        }
        received = false;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(PlaceholderAd.create(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        }));
        dialog.show();
        listener.onADExposure();
    }
}
