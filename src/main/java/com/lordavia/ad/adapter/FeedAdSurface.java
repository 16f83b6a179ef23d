package com.lordavia.ad.adapter;

import android.view.ViewGroup;

/**
 * Native ads inside a list: attachContainer loads count ads, bindAd puts one into a row.
 */
public interface FeedAdSurface {
    void attachContainer(ViewGroup container, int count);

    void bindAd(ViewGroup container, int position);
}
