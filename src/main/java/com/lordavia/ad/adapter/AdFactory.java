/*
 * Abstract factory that an ad network implements to initialise itself with an app id and to create
 * its banner, splash, native, feed and interstitial ads.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;

public abstract class AdFactory {

    public abstract BannerAd createBannerAd(Context context);

    public abstract SplashAd createSplashAd(String adUnitId);

    public abstract void init(Context context, String appId);

    public abstract NativeAd createNativeAd(Activity activity, String adUnitId);

    public abstract NativeFeedAd createNativeFeedAd(Activity activity, String adUnitId);

    /**
     * Plain pass-throughs to the abstract create methods, with no caching or checks.
     */
    public NativeAd getNativeAd(Activity activity, String adUnitId) {
        return this.createNativeAd(activity, adUnitId);
    }

    public NativeFeedAd getFeedAd(Activity activity, String adUnitId) {
        return this.createNativeFeedAd(activity, adUnitId);
    }

    public abstract InterstitialAd createInterstitialAd(Activity activity, String adUnitId);
}
