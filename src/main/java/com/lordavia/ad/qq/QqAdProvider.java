/*
 * Implements AdFactory for the ad SDK under com.qq.e. Each create method builds the matching Qq
 * wrapper from the given context and unit id and returns it without loading or showing it, which
 * is left to the caller. The two get methods set sizeType 3 before returning, so both the native
 * ad and the feed ad come out at 300 by 260. The feed one is a QqNativeMiddleAd, which always
 * requests a single ad. init has an empty body.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.adapter.AdFactory;
import com.lordavia.ad.adapter.BannerAd;
import com.lordavia.ad.adapter.InterstitialAd;
import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.ad.adapter.SplashAd;

public class QqAdProvider extends AdFactory {
    @Override
    public void init(Context context, String appId) {

    }

    @Override
    public BannerAd createBannerAd(Context context) {
        return new QqBannerAd(context);
    }

    @Override
    public SplashAd createSplashAd(String unitId) {
        return new QqSplashAd(unitId);
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity context, String unitId) {
        return new QqInterstitialAd(context, unitId);
    }

    @Override
    public NativeAd createNativeAd(Activity context, String unitId) {
        return new QqNativeAd(context, unitId);
    }

    @Override
    public NativeFeedAd createNativeFeedAd(Activity activity, String unitId) {
        return new QqNativeListAd(activity, unitId);
    }

    /**
     * The string argument is used as the unit id. sizeType 3 selects the 300x260 size.
     */
    @Override
    public NativeAd getNativeAd(Activity context, String appId) {
        QqNativeAd nativeAd = new QqNativeAd(context, appId);
        nativeAd.setSizeType(3);
        return nativeAd;
    }

    @Override
    public NativeFeedAd getFeedAd(Activity context, String appId) {
        // QqNativeMiddleAd reads sizeType in its getAdSize on each request, so the setSizeType(3)
        // call below fixes the requested size at 300 by 260.
        NativeFeedAd nativeFeedAd = new QqNativeMiddleAd(context, appId);
        nativeFeedAd.setSizeType(3);
        return nativeFeedAd;
    }

}
