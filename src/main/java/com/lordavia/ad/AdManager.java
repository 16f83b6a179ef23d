/*
 * Builds every kind of ad (banner, interstitial, native, native feed, splash) by picking a
 * platform adapter that initAds registered, checking the placement's strategy in the ads config,
 * and falling back to a Default* ad object when no adapter is found, the strategy hides the
 * placement, or the unit id is empty. Each create method then stamps the ad with the platform's
 * app id and the shared analytics logger. Adapters only resolve after setProvider,
 * setEnabled(true) and initAds have run, because resolveAdapter returns null while disabled or
 * before any adapter is registered. A click counter shared by shouldShowInterstitial,
 * showInterstitialWithLayout and resetInterstitialCount spaces out interstitials.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.adapter.AdFactory;
import com.lordavia.ad.adapter.BannerAd;
import com.lordavia.ad.adapter.InterstitialAd;
import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.ad.adapter.SplashAd;
import com.lordavia.ad.analysis.AnalysisLogger;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdManager extends AdFactory {
    /**
     * Created lazily by getInstance; the constructor is public, so instances made with new are
     * separate and share none of this state.
     */
    private static AdManager instance;
    private AdCallback callback;
    private AdProvider provider;
    private String configAsset;
    private AnalysisLogger analyticsLogger;
    private AdsConfig adsConfig;
    private AdParams defaultParams = null;
    private int clickCount = 0;
    /**
     * Platform name to credentials; filled by putAdParams and by initAds when no usable params
     * were set.
     */
    private Map<String, AdParams> adParamsByName = new LinkedHashMap<>();
    private boolean enabled = false;
    /**
     * Number of shouldShowInterstitial calls before an interstitial is allowed; zero or a negative
     * value turns interstitials off in both show paths.
     */
    private int interstitialInterval = 7;
    private int listAdInterval = 15;
    private String defaultPlatform = "admob";
    /**
     * Filled only by initAds, keyed by the platform name as it appears in the comma list;
     * insertion order matters because the first entry is the fallback adapter.
     */
    private Map<String, AdFactory> adapters = new LinkedHashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdManager() {
        defaultParams = new AdParams();
    }

    private void initStrategy(Context context) {
        AdsConfigHelper.loadLocalAdsConfig(context, configAsset);
    }
    /**
     * Returns null when disabled; a null platform means the default one. The qq/gdt alias prefers
     * the "gdt" key and has no further fallback, while any other name falls back to the first
     * registered adapter, e.g. adapters {xiaomi, qq} and a request for "admob" yield the xiaomi
     * adapter, but with only {xiaomi} a request for "gdt" yields null.
     */
    private AdFactory resolveAdapter(String adPlatform) {
        if(!isEnabled()) {
            return null;
        }
        String targetPlatform = adPlatform == null ? defaultPlatform : adPlatform;
        AdFactory adapter = null;
        // "qq" and "gdt" name the same platform
        if ("gdt".equals(targetPlatform) || "qq".equals(targetPlatform)) {
            if (adapters.containsKey("gdt")) {
                adapter = adapters.get("gdt");
            } else if (adapters.containsKey("qq")) {
                adapter = adapters.get("qq");
            }
        } else {
            if (adapters.containsKey(targetPlatform)) {
                adapter = adapters.get(targetPlatform);
            } else if (adapters.size() > 0) {
                adapter = new ArrayList<>(adapters.values()).get(0);
            }
        }
        return adapter;
    }

    /**
     * Linear scan of the placements; null (no config or no matching position) is treated by every
     * caller as "show".
     */
    private AdStrategy findStrategy(String position) {
        if (adsConfig != null) {
            for (AdPlacement placement : adsConfig.getAds()) {
                if (placement.getPosition().equals(position)) {
                    return placement.getStrategy();
                }
            }
        }
        return null;
    }

    @Override
    public BannerAd createBannerAd(Context context) {
        return createBanner(null, context);
    }

    @Override
    public NativeFeedAd createNativeFeedAd(Activity context, String unitId) {
        return createNative(null, context, unitId);
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity context, String unitId) {
        return createInterstitial(null, context, unitId);
    }

    @Override
    public NativeAd createNativeAd(Activity context, String unitId) {
        return createNativeView(null, context, unitId);
    }

    @Override
    public SplashAd createSplashAd(String unitId) {
        return createSplash(null, unitId);
    }

    public BannerAd createBanner(String adPlatform, Context context) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("banner");
        // Unlike the other ad types, a banner needs no unit id, so only the strategy and the
        // adapter decide.
        BannerAd ad = (strategy == null || strategy.isShow()) && adapter != null ? adapter.createBannerAd(context) : null;
        if (ad == null) {
            ad = new DefaultBannerAd(context);
        }
        // Params come from getAdParams, which falls back to defaultParams, an empty AdParams whose
        // app id is null.
        AdParams params = getAdParams(adPlatform);
        ad.setAdAppId(params.getAppId());
        ad.setAdAnalysisLogger(analyticsLogger);
        return ad;
    }

    public InterstitialAd createInterstitial(String adPlatform, Activity context, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("interstitial");
        // A hidden strategy, a missing adapter or an empty unit id each lead to the
        // DefaultInterstitialAd below, so this method does not return null.
        InterstitialAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.createInterstitialAd(context, unitId) : null;
        if (ad == null) {
            ad = new DefaultInterstitialAd(context, unitId);
        }
        AdParams params = getAdParams(adPlatform);
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

    public NativeAd createNativeView(String adPlatform, Activity context, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("native");
        NativeAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.createNativeAd(context, unitId) : null;
        if (ad == null) {
            ad = new DefaultNativeAd(context, unitId);
        }
        AdParams params = getAdParams(adPlatform);
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

    public NativeAd createNativeAdView(String adPlatform, Activity context, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("native");
        // Same as createNativeView except that it asks the adapter's getNativeAd rather than
        // createNativeAd.
        NativeAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.getNativeAd(context, unitId) : null;
        if (ad == null) {
            ad = new DefaultNativeAd(context, unitId);
        }
        AdParams params = getAdParams(adPlatform);
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

    public NativeFeedAd createNative(String adPlatform, Activity context, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("native");
        NativeFeedAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.createNativeFeedAd(context, unitId) : null;
        if (ad == null) {
            ad = new DefaultNativeFeedAd(context, unitId);
        }
        AdParams params = getAdParams(adPlatform);
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

 public NativeFeedAd createNativeAd(String adPlatform, Activity context, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("native");
        // Uses the adapter's getFeedAd, and below takes the app id from the default platform's
        // params whatever adPlatform was passed.
        NativeFeedAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.getFeedAd(context, unitId) : null;
        if (ad == null) {
            ad = new DefaultNativeFeedAd(context, unitId);
        }
        AdParams params = getDefaultParams();
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

    public NativeAd createDefaultNativeAd(Activity context, String unitId) {
        return createNativeView(null, context, unitId);
    }

    public NativeFeedAd createDefaultFeedAd(Activity context, String unitId) {
        return createNative(null, context, unitId);
    }

    public SplashAd createSplash(String adPlatform, String unitId) {
        AdFactory adapter = resolveAdapter(adPlatform);
        AdStrategy strategy = findStrategy("splash");
        SplashAd ad = (strategy == null || strategy.isShow()) && adapter != null && !TextUtils.isEmpty(unitId) ? adapter.createSplashAd(unitId) : null;
        if (ad == null) {
            ad = new DefaultSplashAd(unitId);
        }
        AdParams params = getAdParams(adPlatform);
        ad.setAppId(params.getAppId());
        ad.setAnalysisLogger(analyticsLogger);
        return ad;
    }

    /**
     * The qq/gdt alias here prefers the "qq" key, the reverse of resolveAdapter's order; unknown
     * platforms get defaultParams.
     */
    public AdParams getAdParams(String adPlatform) {
        String p = adPlatform == null ? defaultPlatform : adPlatform;
        if ("qq".equals(p) || "gdt".equals(p)) {
            if (adParamsByName.containsKey("qq")) {
                return adParamsByName.get("qq");
            } else if (adParamsByName.containsKey("gdt")) {
                return adParamsByName.get("gdt");
            }
        } else{
            if (adParamsByName.containsKey(p)) {
                return adParamsByName.get(p);
            }
        }
        return defaultParams;
    }

    public void setInterstitialInterval(int interval) {
        this.interstitialInterval = interval;
    }

    /**
     * 显示广告
     */
    public void showInterstitialIfEnabled(Activity context) {
        showInterstitialIfEnabled(context, null);
    }

    /**
     * Shows on every call while the interval is positive and ads are enabled; the click counter is
     * not consulted, only reset by showInterstitialWithLayout.
     */
    public void showInterstitialIfEnabled(Activity context, RelativeLayout container) {
        int intervalTime = getInterstitialInterval();
        if (intervalTime > 0 && isEnabled()) {
            showInterstitialWithLayout(context, container);
        }
    }

    @Override
    @Deprecated
    public void init(Context context, String adPlatforms) {
        // Iterates a fixed platform list, not the adPlatforms argument, and the factories created
        // here are not stored in adapters, so the create methods cannot reach them.
        String[] platforms = new String[]{"admob", "facebook", "xiaomi", "qq", "gdt", "oppo"};
        for (String platform : platforms) {
            AdParams params = getAdParams(platform);
            if (params != null) {
                try {
                    // each platform's ad class is loaded by reflection
                    String adsClass = "com.lordavia.ad.admob.AdmobAds";
                    if ("oppo".equals(platform)) {
                        adsClass = "com.lordavia.ad.oppo.OppoAds";
                    } else if ("xiaomi".equals(platform)) {
                        adsClass = "com.lordavia.ad.xiaomi.XiaoMiAds";
                    } else if ("facebook".equals(platform)) {
                        adsClass = "com.lordavia.ad.facebook.FacebookAds";
                    } else if ("qq".equals(platform) || "gdt".equals(platform)) {
                        adsClass = "com.lordavia.ad.qq.QQAds";
                    }
                    // Loading by class name means a platform whose module is not on the classpath
                    // throws here and is only logged, letting the loop go on.
                    AdFactory factory = (AdFactory) Class.forName(adsClass).newInstance();
                    factory.init(context, params.getAppId());
                } catch (Exception ex) {
                    Log.e("LordaViaAds", ex.getMessage());
                }
            }
        }
    }

    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    public void setAnalysisLogger(AnalysisLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    public void putAdParams(String adPlatform, AdParams params) {
        adParamsByName.put(adPlatform, params);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AdParams getDefaultParams() {
        return getAdParams(defaultPlatform);
    }

    public void setListAdInterval(int interval) {
        this.listAdInterval = interval;
    }

    public void showInterstitial(Activity activity) {
        // The default platform's app secret is passed as the unit id; if it is null or empty the
        // result is a DefaultInterstitialAd.
        InterstitialAd ad = createInterstitialAd(activity, getDefaultParams().getAppSecret());
        if (ad != null) {
            ad.show();
        }
    }

    public void showInterstitialWithLayout(Activity activity, RelativeLayout container) {
        // Reset before showing so the next interval's count starts from zero.
        clickCount = 0;
        InterstitialAd ad = createInterstitialAd(activity, getDefaultParams().getAppSecret());
        if (ad != null) {
            ad.show(container);
        }
    }

    /**
     * Does nothing unless a provider and a platform list are set; each call rebuilds the adapter
     * map from scratch.
     */
    public void initAds(Context context, String adPlatforms) {
        if (provider == null || adPlatforms == null) {
            return;
        }
        adapters.clear();
        // Entries are not trimmed, so "xiaomi, qq" yields " qq", which matches no platform name.
        String[] adPlatformArr = adPlatforms.split(",");
        if (adPlatformArr.length > 0) {
            // The first listed name becomes the default only if setDefaultPlatform recognises it.
            setDefaultPlatform(adPlatformArr[0]);
        }
        for (String adPlatform : adPlatformArr) {
            try {
                AdFactory factory = provider.createAdapter(adPlatform);
                if (factory != null) {
                    // For an unregistered platform this returns defaultParams, which is empty, so
                    // the provider's params are created and stored under this name.
                    AdParams params = getAdParams(adPlatform);
                    if (params == null || params.isEmpty()) {
                        params = provider.createAdParams(adPlatform);
                        putAdParams(adPlatform, params);
                    }
                    // A failure in one platform's provider or init is logged and skipped, leaving
                    // that platform out of adapters while the rest still register.
                    factory.init(context, params.getAppId());
                    adapters.put(adPlatform, factory);
                }
            } catch (Exception ex) {
                Log.e("LordaViaAds", ex.getMessage());
            }
        }
        // Runs after the loop, so the local config asset is loaded even when every adapter failed.
        initStrategy(context);
    }

    public void setDefaultPlatform(String platform) {
        // Unknown names are ignored, keeping the previous default; a null platform throws a
        // NullPointerException.
        if (platform.equals("admob") || platform.equals("facebook") || platform.equals("qq") || platform.equals("gdt") || platform.equals("oppo")|| platform.equals("xiaomi")|| platform.equals("tt")) {
            this.defaultPlatform = platform;
        }
    }

    /**
     * The ad button: an interstitial on the click the interval allows.
     */
    public void showAd(Activity activity) {
        showInterstitialIfNeeded(activity, null);
    }

    public void showInterstitialIfNeeded(Activity activity, RelativeLayout container) {
        if (shouldShowInterstitial(activity)) {
            showInterstitialWithLayout(activity, container);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Increments the counter on each call while enabled and returns true once it reaches the
     * interval; it does not reset itself, so it keeps returning true until
     * showInterstitialWithLayout or resetInterstitialCount clears it. With an interval of 7, calls
     * one to six return false and the seventh returns true.
     */
    public boolean shouldShowInterstitial(Activity activity) {
        int intervalTime = getInterstitialInterval();
        if (intervalTime > 0 && isEnabled()) {
            clickCount += 1;
            if (clickCount >= intervalTime) {
                return true;
            }
        }
        return false;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    public void setConfigAsset(String configAsset) {
        this.configAsset = configAsset;
    }

    public int getListAdInterval() {
        return listAdInterval;
    }

    public String getDefaultPlatform() {
        return defaultPlatform;
    }

    public void resetInterstitialCount() {
        clickCount = 0;
    }

    public boolean hasAdsConfig() {
        return adsConfig != null;
    }

    /**
     * createAdapter may return null to leave a platform out; createAdParams is used only when no
     * non-empty params are registered for that platform.
     */
    public interface AdProvider {
        AdFactory createAdapter(String adPlatform);
        AdParams createAdParams(String adPlatform);
    }

    public interface AdCallback {
    }
}
