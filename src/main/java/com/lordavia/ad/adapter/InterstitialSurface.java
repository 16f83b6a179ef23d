package com.lordavia.ad.adapter;

/**
 * An interstitial: show() loads it if needed and displays it.
 */
public interface InterstitialSurface {
    void show();
}
