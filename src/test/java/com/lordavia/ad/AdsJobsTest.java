/*
 * Tests the ad placements across the app by starting or clicking screens and then looking for
 * placeholder views whose text reads Ad. AdManager's single instance carries state between tests,
 * so awaitStartStrategy clears its config and interstitial count and then waits until the app's
 * own start loads a config again. QqApp swaps the channel string so the same screens run for the
 * other build, and Photos gives the gallery twenty rows. Delayed work is driven by idling the
 * paused main looper for fixed spans.
 */
package com.lordavia.ad;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordavia.ad.adapter.AdListener;
import com.lordavia.ad.adapter.BannerAd;
import com.lordavia.ad.qq.QqInterstitialAd;
import com.lordavia.ad.qq.QqNativeAd;
import com.lordavia.ad.qq.QqNativeListAd;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.ad.xiaomi.XiaomiInterstitialAd;
import com.lordavia.ad.xiaomi.XiaomiNativeAd;
import com.lordavia.ad.xiaomi.XiaomiNativeAdList;
import com.lordavia.watermark.R;
import com.lordavia.watermark.WatermarkApplication;
import com.lordavia.watermark.component.MainActivity;
import com.lordavia.watermark.component.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    /**
     * The app as built for the qq channel (the default build is the xiaomi one).
     */
    public static class QqApp extends WatermarkApplication {
        /**
         * Built on the first call and then reused, so every later lookup on this app sees the same
         * override.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper reuses the base's assets, display metrics and configuration, so
                // every lookup except the channel string answers as the base would.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only config_channel is swapped; every other id falls through to the real
                        // resources.
                        return id == R.string.config_channel ? "qq" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Twenty photos, each in its own folder.
     */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow the caller's projection, so the four values below fill the requested
            // columns in order; addRow throws if the projection is not four columns long.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < 20; i++) {
                // Row i gets id i and a path in its own folder, Album0 to Album19, so the gallery
                // finds 20 albums.
                cursor.addRow(new Object[]{i, "/sdcard/Album" + i + "/p.jpg", 0, 1000});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start to the framework.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about five seconds, and runs pending
        // main-looper work between checks so posted callbacks can make done true. It returns
        // without failing when time runs out and leaves the failure to the caller's assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The home screen once its ads have arrived.
     */
    private static MainActivity startHome() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets delayed ad loads post their views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static boolean showsAd(View view) {
        return findAd(view, true) != null;
    }

    /**
     * The first placeholder ad under the view, or null; with shown, the first one on screen.
     */
    private static View findAd(View view, boolean shown) {
        // contentEquals compares the text as a CharSequence, so a styled text reading Ad also
        // matches; with shown, isShown also requires every ancestor to be visible.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText()) && (!shown || view.isShown())) {
            return view;
        }
        // Walks children depth-first in order; for a view that is not a group the loop ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View ad = findAd(((ViewGroup) view).getChildAt(i), shown);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    /**
     * One listener that writes each thing an ad tells it into heard.
     */
    private static List<AdListener> recorder(final List<String> heard) {
        // The single-element list matches the listeners field assigned in the tests below; it
        // cannot be added to.
        return Collections.<AdListener>singletonList(new AdListener() {
            @Override
            public void onAdLoaded(AdAppInfo info) {
                heard.add("loaded");
            }

            @Override
            public void onAdClicked(AdAppInfo info) {
                heard.add("clicked");
            }

            @Override
            public void onAdClosed(AdAppInfo info) {
                heard.add("closed");
            }

            @Override
            public void onAdFailed(AdAppInfo info) {
                heard.add("failed");
            }
        });
    }

    /**
     * AdManager is one per process: each test waits for its own start to load the strategy.
     */
    @Before
    public void awaitStartStrategy() throws InterruptedException {
        // Clearing first makes hasAdsConfig turn true only once this start has loaded a config,
        // not from a previous test's leftover one.
        AdManager.getInstance().setAdsConfig(null);
        // Lets the interstitial cap test count its clicks from zero.
        AdManager.getInstance().resetInterstitialCount();
        await(AdManager.getInstance()::hasAdsConfig);
    }

    @Test
    public void homeShowsBannerButNoNativeAdOnXiaomi() throws Exception {
        MainActivity home = startHome();
        // In the default build the banner slot shows an ad and the native container does not.
        assertTrue(showsAd(home.findViewById(R.id.banner_ad)));
        assertFalse(showsAd(home.findViewById(R.id.ad_container)));
    }

    @Test
    @Config(application = QqApp.class)
    public void homeShowsBannerButNoNativeAdOnQqAndLogsItsEvents() throws Exception {
        MainActivity home = startHome();
        assertTrue(showsAd(home.findViewById(R.id.banner_ad)));
        assertFalse(showsAd(home.findViewById(R.id.ad_container)));
        // ShadowLog keeps the app's Log calls, and the event message must match exactly.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("event gdt_mb_b_ad_imp")));
    }

    @Test
    public void getMorePageShowsNativeAd() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.btn_more).performClick();
        // The click adds GetMoreFragment; one second lets its native ad arrive before the fragment
        // is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = home.getSupportFragmentManager().findFragmentByTag("GetMoreFragment").getView();
        assertTrue(showsAd(page.findViewById(R.id.ad_container)));
    }

    @Test
    public void removeAdsAnswersUnpaidSoAdsStay() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.btn_remove_ad).performClick();
        // The remove-ads button only fires a view intent; nothing answers it, so a fresh home
        // still shows the banner.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        MainActivity again = startHome();
        assertTrue(showsAd(again.findViewById(R.id.banner_ad)));
    }

    @Test
    @Config(application = QqApp.class)
    public void albumListShowsAdRowsAtTheInterval() throws Exception {
        // Registers Photos under the media authority, so the gallery's query receives the 20 rows.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // With the permission already granted, the gallery loads without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = startHome();
        home.findViewById(R.id.btn_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = home.findViewById(R.id.list);
        // More than 22 items means all three ad rows have joined the 20 albums.
        await(() -> list.getAdapter().getItemCount() > 22);
        // 20 albums and an interval of 9: ad rows at 0, 10 and 20.
        assertEquals(23, list.getAdapter().getItemCount());
        for (int row : new int[]{0, 10, 20}) {
            // Scrolling first lays the row out; findViewByPosition gives null for rows that have
            // no view.
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            // View type 1 is what the adapter reports for these ad rows.
            assertEquals(1, list.getAdapter().getItemViewType(row));
            assertTrue(showsAd(list.getLayoutManager().findViewByPosition(row)));
        }
    }

    @Test
    public void interstitialShowsAtTheAdButtonCapAndOnShowInterstitial() throws Exception {
        MainActivity home = startHome();
        View adButton = home.findViewById(R.id.btn_ad);
        // Clicks 1 to 6, each followed by one second of looper time, must not create any dialog.
        for (int click = 1; click < 7; click++) {
            adButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The seventh click reaches the cap and opens the interstitial.
        adButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsAd(dialog.getWindow().getDecorView()));

        dialog.dismiss();
        // A direct call shows another interstitial with no clicks; comparing again with dialog
        // proves a new dialog was created.
        AdManager.getInstance().showInterstitial(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && showsAd(again.getWindow().getDecorView()));
    }

    /**
     * The ads' own listeners (the banner's added, the others' list set as AdBase expects of a
     * subclass) hear a load, a tap on the ad and a failed request as such.
     */
    @Test
    public void xiaomiAdsTellTheirListenersOfLoadsClicksAndFailures() throws Exception {
        MainActivity home = startHome();
        final List<String> heard = new ArrayList<>();
        final List<AdListener> recorder = recorder(heard);
        // The BannerAd is the first child of the banner_ad slot.
        BannerAd banner = (BannerAd) ((ViewGroup) home.findViewById(R.id.banner_ad)).getChildAt(0);
        banner.addListener(recorder.get(0));
        banner.loadAd(AdManager.getInstance().getDefaultParams().getBannerId());
        shadowOf(Looper.getMainLooper()).idle();
        // With shown set to false the ad view is found even though it is not on screen; clicking
        // it counts as a tap on the ad.
        findAd(banner, false).performClick();
        // An empty unit id makes the request fail, which adds failed.
        banner.loadAd("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "clicked", "failed"), heard);

        heard.clear();
        // The instance initialiser of the anonymous subclass runs after the constructor, so
        // listeners is in place before show.
        new XiaomiInterstitialAd(home, "unit") {{ listeners = recorder; }}.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findAd(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false).performClick();
        new XiaomiInterstitialAd(home, "") {{ listeners = recorder; }}.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("clicked", "failed"), heard);

        heard.clear();
        ViewGroup box = new FrameLayout(home);
        new XiaomiNativeAd(home, "unit") {{ listeners = recorder; }}.setContainer(box);
        shadowOf(Looper.getMainLooper()).idle();
        findAd(box, false).performClick();
        new XiaomiNativeAd(home, "") {{ listeners = recorder; }}.setContainer(new FrameLayout(home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "clicked", "failed"), heard);

        heard.clear();
        XiaomiNativeAdList feed = new XiaomiNativeAdList(home, "unit") {{ listeners = recorder; }};
        // A null container and 1 are passed; the test then binds ad 0 into a row of its own.
        feed.attachContainer(null, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = new FrameLayout(home);
        feed.bindAd(row, 0);
        findAd(row, false).performClick();
        new XiaomiNativeAdList(home, "") {{ listeners = recorder; }}.attachContainer(null, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "clicked", "failed"), heard);
    }

    @Test
    @Config(application = QqApp.class)
    public void qqBannerLoadsAgainAfterARefreshAndQqAdsTellTheirListenersOfLoadsAndFailures() throws Exception {
        MainActivity home = startHome();
        ViewGroup slot = home.findViewById(R.id.banner_ad);
        BannerAd banner = (BannerAd) slot.getChildAt(0);
        // refresh followed by loadAd with the banner id makes a second load, which must fill the
        // slot again.
        banner.refresh();
        banner.loadAd(AdManager.getInstance().getDefaultParams().getBannerId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsAd(slot));

        final List<String> heard = new ArrayList<>();
        final List<AdListener> recorder = recorder(heard);
        banner.addListener(recorder.get(0));
        banner.refresh();
        banner.loadAd("");
        // Each of the three ad kinds is created twice, first with a unit id and then with an empty
        // one, and all of them wait for the single idle below.
        for (String unit : new String[]{"unit", ""}) {
            new QqInterstitialAd(home, unit) {{ listeners = recorder; setAppId("app"); }}.show();
            new QqNativeAd(home, unit) {{ listeners = recorder; setAppId("app"); }}.setContainer(new FrameLayout(home));
            new QqNativeListAd(home, unit) {{ listeners = recorder; setAppId("app"); }}.attachContainer(null, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is the banner's failure, then the three loads of the unit-id ads,
        // then the three failures of the empty-id ones.
        assertEquals(Arrays.asList("failed", "loaded", "loaded", "loaded", "failed", "failed", "failed"), heard);
    }

    @Test
    public void splashShowsItsAdThenHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // While the splash ad shows, no activity has been started yet.
        assertTrue(showsAd(splash.findViewById(R.id.splash_container)));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three more seconds the splash starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Back during the splash closes it without opening home.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After back is pressed, nothing is started even once the same three seconds have passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void strategyHidingBannersLeavesNoBanner() throws Exception {
        // The config hides the banner position.
        String asset = "{\"ads\":[{\"position\":\"banner\",\"strategy\":{\"show\":false}}]}";
        ((WatermarkApplication) RuntimeEnvironment.getApplication()).onConfigLoaded(new Gson().fromJson(asset, AdsConfig.class), false);
        // Home is started after the config is loaded, so its banner slot reads the hiding
        // strategy.
        MainActivity home = startHome();
        assertFalse(showsAd(home.findViewById(R.id.banner_ad)));
    }

    @Test
    public void remoteConfigFromThisMachineReplacesTheLocalOne() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ads\":[{\"position\":\"banner\",\"strategy\":{\"show\":false}}]}"));
        server.start();
        final WatermarkApplication app = (WatermarkApplication) RuntimeEnvironment.getApplication();
        // Points the config fetch at the local mock server.
        AdsConfigHelper.setServer(server.url("/").toString());
        app.onConfigUpdateNeeded();
        // The expected path is the channel folder, then the package name with underscores for
        // dots, plus .json.
        assertEquals("/xiaomi/com_lordavia_watermark.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // A DefaultBannerAd from createBanner is taken as the sign that the fetched config is in
        // use.
        await(() -> AdManager.getInstance().createBanner(null, app) instanceof DefaultBannerAd);
        server.shutdown();
        MainActivity home = startHome();
        assertFalse(showsAd(home.findViewById(R.id.banner_ad)));
    }

    @Test
    public void sdkNoAdErrorLeavesHomeWorking() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline, so ad requests get no ad, yet the
        // gallery must still open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = startHome();
        assertFalse(showsAd(home.findViewById(R.id.banner_ad)));
        assertFalse(showsAd(home.findViewById(R.id.ad_container)));
        home.findViewById(R.id.btn_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.list));
    }
}
