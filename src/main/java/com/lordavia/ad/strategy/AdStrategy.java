package com.lordavia.ad.strategy;

/**
 * Whether ads of a position are shown at all.
 */
public class AdStrategy {
    private boolean show = true;

    public boolean isShow() {
        return show;
    }
}
