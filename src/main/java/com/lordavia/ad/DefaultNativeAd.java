package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.adapter.NativeAd;

/**
 * Native ad used when no platform serves one: the container stays empty.
 */
public class DefaultNativeAd extends NativeAd {
    public DefaultNativeAd(Activity activity, String unitId) {
        super(activity, unitId);
    }
}
