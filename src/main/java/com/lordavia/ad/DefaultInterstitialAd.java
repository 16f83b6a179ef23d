package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.adapter.InterstitialAd;

/**
 * Interstitial used when no platform serves one: showing it does nothing.
 */
public class DefaultInterstitialAd extends InterstitialAd {
    public DefaultInterstitialAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void show() {
    }
}
