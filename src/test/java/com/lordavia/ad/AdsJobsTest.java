package com.lordavia.ad;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    @Test
    public void startLoadsStrategy() throws Exception {
        for (int i = 0; i < 50 && !AdManager.getInstance().hasAdsConfig(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AdManager.getInstance().hasAdsConfig());
        assertTrue(AdManager.getInstance().isEnabled());
    }
}
