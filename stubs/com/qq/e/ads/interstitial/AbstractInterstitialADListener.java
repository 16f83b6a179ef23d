// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: interstitial callbacks.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public void onADClicked() {
    }

    public void onADExposure() {
    }

    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);
}
