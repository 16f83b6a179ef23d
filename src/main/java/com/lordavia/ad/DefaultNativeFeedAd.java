package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.NativeFeedAd;

/**
 * List ad used when no platform serves one: ad rows stay empty.
 */
public class DefaultNativeFeedAd extends NativeFeedAd {
    public DefaultNativeFeedAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void bindAd(ViewGroup container, int position) {
    }
}
