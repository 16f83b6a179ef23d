package com.lordavia.watermark;

import android.app.Application;

import com.lordavia.core.config.AppConfig;
import com.lordavia.watermark.cache.PrefsHelper;
import com.lordavia.watermark.cache.ThumbnailRequestHandler;
import com.squareup.picasso.Picasso;

public class WatermarkApplication extends Application {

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
    }
}
