package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.content.Context;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.lordavia.ad.adapter.AdFactory;
import com.lordavia.ad.adapter.BannerAd;
import com.lordavia.ad.adapter.InterstitialAd;
import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.ad.adapter.SplashAd;

//小米广告平台提供商
public class XiaomiAdProvider extends AdFactory {
    @Override
    public BannerAd createBannerAd(Context context) {
        // The create methods return new objects with their default size types. Only the get
        // methods set one.
        return new XiaomiBannerView(context);
    }

    @Override
    public NativeFeedAd createNativeFeedAd(Activity activity, String unitId) {
        return new XiaomiNativeAdList(activity, unitId);
    }

    @Override
    public void init(Context context, String appId) {
        MimoSdk.init(context, appId, "fake_app_key", "fake_app_token");
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String unitId) {
        return new XiaomiInterstitialAd(activity, unitId);
    }

    @Override
    public NativeAd createNativeAd(Activity activity, String unitId) {
        return new XiaomiNativeAd(activity, unitId);
    }

    @Override
    public SplashAd createSplashAd(String unitId) {
        return new XiaomiSplashAd(unitId);
    }

    @Override
    public NativeAd getNativeAd(Activity activity, String unitId) {
        // Sets the native ad's size type to 3 before returning it.
        XiaomiNativeAd nativeAd = new XiaomiNativeAd(activity, unitId);
        nativeAd.setSizeType(3);
        return nativeAd;
    }

    @Override
    public NativeFeedAd getFeedAd(Activity activity, String unitId) {
        // Overrides the sizeType of 2 set in the XiaomiNativeAdList constructor.
        NativeFeedAd nativeFeedAd = new XiaomiNativeAdList(activity, unitId);
        nativeFeedAd.setSizeType(3);
        return nativeFeedAd;
    }
}
