package com.lordavia.ad.adapter;

import com.lordavia.ad.AdAppInfo;

/**
 * Lifecycle observer of one ad; BannerAd and AdBase notify every registered listener.
 */
public interface AdListener {
    void onAdLoaded(AdAppInfo info);

    void onAdClicked(AdAppInfo info);

    void onAdClosed(AdAppInfo info);

    void onAdFailed(AdAppInfo info);
}
