package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.SplashAd;

/**
 * Splash used when no platform serves one: it reports failure at once so the caller moves on.
 */
public class DefaultSplashAd extends SplashAd {
    public DefaultSplashAd(String unitId) {
        super(unitId);
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        if (getListener() != null) {
            getListener().onAdFailed("no ad");
        }
    }
}
