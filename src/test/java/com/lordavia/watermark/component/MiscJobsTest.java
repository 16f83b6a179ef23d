/*
 * Robolectric tests of smaller features: the outgoing intents of the page behind the more button
 * and its stored switch, the share and tutorial buttons behind a feature flag, the first album
 * entry in the album list, the bundled web pages, the settings screen, and how the stamp designer
 * draws. Feature flags are boolean resources read through AppConfig; enable initialises AppConfig
 * again with a context whose resources report one flag as true, so it has to run before the home
 * activity is built. home builds a fresh MainActivity and idles one second; getMore clicks the
 * more button and returns the page fragment's view, so a test can rebuild home to check state that
 * outlives one activity.
 */
package com.lordavia.watermark.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.daldania.mlieo.ui.SettingActivity;
import com.lordavia.core.config.AppConfig;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.AlbumAdapter;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.widget.StampView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    private static void idle() {
        // One second of simulated time lets posted UI work, such as fragment transactions started
        // by clicks, run before the test reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The build settings with one feature flag turned on, as another build of the app has it. */
    private static void enable(final int flag) {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        // The wrapper returns itself as its application context, so code that asks for the
        // application context during initialize still gets the overridden resources.
        AppConfig.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                // A new Resources over the same assets, display metrics and configuration; only
                // getBoolean is changed, so every other lookup gives the app's real values.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // The chosen id reads true; any other id falls back to its real value, so
                        // flags that are already on stay on.
                        return id == flag || super.getBoolean(id);
                    }
                };
            }
        });
    }

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    private static View getMore(MainActivity home) {
        home.findViewById(R.id.btn_more).performClick();
        idle();
        // The fragment is found by its tag; its view exists only because the idle above let the
        // transaction run.
        return home.findFragment("GetMoreFragment").getView();
    }

    @Test
    public void getMoreButtonsSendTheirIntents() {
        MainActivity home = home();
        View page = getMore(home);
        page.findViewById(R.id.btn_rate).performClick();
        // The rate button starts a view intent whose data is a details URI carrying this app's
        // package name.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        page.findViewById(R.id.btn_feedback).performClick();
        // The feedback button starts a wrapper intent whose EXTRA_INTENT holds the mail intent, so
        // the address and subject are read from the inner intent.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals(home.getString(R.string.send_mail), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        page.findViewById(R.id.btn_get_more_app).performClick();
        assertEquals("market://search?q=LordaVia%20Tech", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendDataSwitchSurvivesARestart() {
        // Each getMore call builds a new home activity, so a state read back after a click must
        // come from storage rather than the previous view.
        Switch sendData = getMore(home()).findViewById(R.id.switch_send_data);
        assertFalse(sendData.isChecked());
        sendData.performClick();
        sendData = getMore(home()).findViewById(R.id.switch_send_data);
        assertTrue(sendData.isChecked());
        sendData.performClick();
        sendData = getMore(home()).findViewById(R.id.switch_send_data);
        assertFalse(sendData.isChecked());
    }

    @Test
    public void homeSharesTheAppAndOpensTheTutorial() {
        // Without this flag the test does not count on the share button being shown.
        enable(R.bool.config_share_enabled);
        MainActivity home = home();
        home.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is fixed: it has to end with the details URI for this
        // package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=" + home.getPackageName()));
        home.findViewById(R.id.btn_tutorial).performClick();
        // The tutorial button starts a view intent with a fixed video URI.
        assertEquals("vnd.youtube:BpUZpvw6nMU", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void instagramEntryLeadsTheAlbumListAndOpensItsPage() {
        enable(R.bool.config_extra_enabled);
        // With storage permission granted, the album list loads without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Running AsyncTask work inline on the calling thread means album loading finishes within
        // the click and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = home();
        home.findViewById(R.id.btn_gallery).performClick();
        idle();
        RecyclerView albums = home.findFragment("AlbumFragment").getView().findViewById(R.id.list);
        AlbumAdapter adapter = (AlbumAdapter) albums.getAdapter();
        int row = 0;
        // Ad rows are marked selected; the first album row is the Instagram entry.
        while (((ResourceItem) adapter.getItem(row)).getSelected()) {
            row++;
        }
        // The first row that is not an ad must be the entry with this description.
        assertEquals("Instagram", ((ResourceItem) adapter.getItem(row)).getDescription());
        albums.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // Puts back the default AsyncTask executor so the inline override does not carry into
        // later tests.
        ShadowPausedAsyncTask.reset();
        View page = home.findFragment("InstagramPhotos").getView();
        // The page's root view is itself a TextView that shows the unavailable message.
        assertEquals(home.getString(R.string.instagram_unavailable), ((TextView) page).getText().toString());
    }

    /** The web view as the host has it, keeping what the page asks of web-contents debugging. */
    @Implements(WebView.class)
    public static class DebugWebView extends ShadowWebView {
        /**
         * Static because the intercepted method is static; it reads false unless a page turns
         * debugging on.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Records the request instead of reaching the real web view.
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugWebView.class)
    public void webPagesLoadTheirShippedPages() throws Exception {
        // Without a flg extra the activity's web view is expected to load no URL at all.
        SActivity none = Robolectric.buildActivity(SActivity.class).setup().get();
        // The content frame's first child is the activity's layout root, whose first child is the
        // WebView.
        ViewGroup content = (ViewGroup) ((ViewGroup) none.findViewById(android.R.id.content)).getChildAt(0);
        assertNull(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        String[] titles = {"Privacy statement", "User agreement"};
        // flg 1 and 2 select the pages whose titles sit at titles[0] and titles[1].
        for (int flg = 1; flg <= 2; flg++) {
            SActivity page = Robolectric.buildActivity(SActivity.class, new Intent().putExtra("flg", flg)).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()));
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[flg - 1]));
            // Only Back leaves the page.
            page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(page.isFinishing());
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
        }
        // This build is no debuggable one, so its pages can't be inspected from outside.
        assertFalse(DebugWebView.debugging);
    }

    @Test
    public void settingsShowVersionAndOpenBothPages() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version label must show exactly this text.
        assertEquals("V40", ((TextView) settings.findViewById(R.id.tv_version_code)).getText().toString());
        // The rows are clicked in order, and the i-th row must open the page activity with flg i +
        // 1.
        int[] rows = {R.id.rl_yinsi, R.id.rl_user};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(SActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(i + 1, opened.getIntExtra("flg", 0));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampDesignDrawsTheStamp() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist before the idle that
        // follows.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StampDesignFragment.newInstance()).commitNow();
        idle();
        RecyclerView templates = host.findViewById(R.id.list_template);
        templates.getChildAt(0).performClick();
        idle();
        StampView stamp = host.findViewById(R.id.stampView1);
        Bitmap bitmap = Bitmap.createBitmap(stamp.getWidth(), stamp.getHeight(), Bitmap.Config.ARGB_8888);
        stamp.draw(new Canvas(bitmap));
        // For a 200 by 160 stamp, cx is 100, cy is 80 and size is 160; OR-ing the centre pixel
        // with 0xFF000000 forces full alpha, so only its RGB is compared.
        int cx = bitmap.getWidth() / 2, cy = bitmap.getHeight() / 2, size = Math.min(cx, cy) * 2;
        // The snow dot sits in the middle, the circle's black ring near the edge of the stamp.
        assertEquals(Color.rgb(0x29, 0xB6, 0xF6), bitmap.getPixel(cx, cy) | 0xFF000000);
        boolean ring = false;
        // The scan runs down the centre column from the top of the centred square to two fifths of
        // size above the centre, y from 0 to 15 in the example above; one opaque, low-red pixel is
        // enough.
        for (int y = cy - size / 2; y < cy - size * 2 / 5; y++) {
            ring |= Color.alpha(bitmap.getPixel(cx, y)) > 200 && Color.red(bitmap.getPixel(cx, y)) < 60;
        }
        assertTrue(ring);
    }
}
