/*
 * Asks the shared AdManager for a splash ad in the "splash" slot, shows it in splash_container,
 * and listens for the outcome. Whether the ad closes or fails, openHome starts MainActivity and
 * finishes the splash screen.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.SplashAd;
import com.lordavia.watermark.R;

/**
 * Shows the splash ad, then the home screen once the ad closes or fails.
 */
public class SplashActivity extends Activity implements SplashAd.SplashAdListener {
    private boolean homeOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdManager adManager = AdManager.getInstance();
        SplashAd splashAd = adManager.createSplash(null, adManager.getDefaultParams().getSlotId("splash"));
        splashAd.setListener(this);
        splashAd.show(this, (ViewGroup) findViewById(R.id.splash_container));
    }

    private void openHome() {
        // The homeOpened flag lets only the first call start MainActivity. Later calls, and any
        // call made while the activity is finishing, return at once.
        if (homeOpened || isFinishing()) {
            return;
        }
        homeOpened = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
        openHome();
    }

    @Override
    public void onAdFailed(String message) {
        openHome();
    }
}
