package com.lordavia.ad.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad placement strategy, parsed by Gson from JSON such as
 * {"updateCycle":{"hours":24},"ads":[{"position":"banner","strategy":{"show":false}}]}.
 */
public class AdsConfig {
    private List<AdPlacement> ads = new ArrayList<>();
    private UpdateCycle updateCycle;

    public List<AdPlacement> getAds() {
        return ads;
    }

    public UpdateCycle getUpdateCycle() {
        return updateCycle;
    }

    /**
     * Used when neither a stored nor a bundled config can be read: no placement limits any ad, and
     * a one-day cycle asks for the remote config.
     */
    public static AdsConfig getSampleAdConfiguration(String packageName) {
        AdsConfig config = new AdsConfig();
        config.updateCycle = new UpdateCycle();
        return config;
    }

    public static class UpdateCycle {
        private float hours = 24;

        public float getHours() {
            return hours;
        }
    }
}
