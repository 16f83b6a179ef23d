package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.adapter.BannerAd;

/**
 * Banner used when no platform serves one: it loads nothing and stays empty.
 */
public class DefaultBannerAd extends BannerAd {
    public DefaultBannerAd(Context context) {
        super(context);
    }

    @Override
    public void load(String unitId) {
    }
}
