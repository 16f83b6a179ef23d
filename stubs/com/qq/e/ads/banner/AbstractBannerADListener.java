// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: banner callbacks.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public void onADClicked() {
    }

    public void onADExposure() {
    }

    public abstract void onADReceiv();

    public abstract void onNoAD(AdError error);
}
