// Stand-in for the Xiaomi MiMo ad SDK, which no registry serves: the ad formats.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_INTERSTITIAL, AD_STANDARD_NEWSFEED, AD_SPLASH
}
