package com.lordavia.ad.strategy;

/**
 * One ad position ("banner", "interstitial", "native" or "splash") and its strategy.
 */
public class AdPlacement {
    private String position;
    private AdStrategy strategy = new AdStrategy();

    public String getPosition() {
        return position;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }
}
