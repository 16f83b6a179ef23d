package com.lordavia.ad.adapter;

/**
 * A banner slot: load is required, the lifecycle hooks are optional per platform.
 */
public interface AdSlot {
    void load(String unitId);

    default void loadAd(String unitId) {
        load(unitId);
    }

    default void pause() {
    }

    default void resume() {
    }

    default void onShow() {
    }

    default void onHide() {
    }
}
