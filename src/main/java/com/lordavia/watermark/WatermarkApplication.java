package com.lordavia.watermark;

import android.app.Application;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultAdProvider;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.core.config.AppConfig;
import com.lordavia.watermark.cache.PrefsHelper;
import com.lordavia.watermark.cache.ThumbnailRequestHandler;
import com.squareup.picasso.Picasso;

public class WatermarkApplication extends Application implements AdsConfigHelper.AdsConfigListener {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsHelper.initialize(this);
        AppConfig.initialize(this);
        // thumb://<image id>/<rotation> uris load through the thumbnail handler.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .addRequestHandler(new ThumbnailRequestHandler(this)).build());
        } catch (IllegalStateException e) {
            // Set once per process; a second application instance in the same process keeps it.
        }
        initAds();
    }

    /**
     * The channel's ad platform, its placement strategy from the bundled asset, and the server
     * the strategy is refreshed from.
     */
    private void initAds() {
        AdManager adManager = AdManager.getInstance();
        adManager.setProvider(new DefaultAdProvider());
        adManager.setEnabled(true);
        adManager.setAnalysisLogger(LordaviaAnalyticsService.getInstance());
        // Album list ads every 9 albums: each ad row is then a tenth row, where the feed ads
        // (10 rows per ad) bind them.
        adManager.setListAdInterval(9);
        adManager.setConfigAsset(getString(R.string.ads_config_asset));
        AdsConfigHelper.setServer(getString(R.string.ads_config_server));
        adManager.initAds(this, AppConfig.getInstance().getChannel());
    }

    @Override
    public void onConfigLoaded(AdsConfig config, boolean fromRemote) {
        AdManager.getInstance().setAdsConfig(config);
    }

    @Override
    public void onConfigUpdateNeeded() {
        AdsConfigHelper.loadRemoteAdsConfig(this, AppConfig.getInstance().getChannel(), null);
    }
}
