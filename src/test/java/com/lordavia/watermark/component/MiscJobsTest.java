package com.lordavia.watermark.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldania.mlieo.ui.SettingActivity;
import com.lordavia.watermark.R;
import com.lordavia.watermark.widget.StampView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPagesLoadTheirShippedPages() throws Exception {
        String[] titles = {"Privacy statement", "User agreement"};
        for (int flg = 1; flg <= 2; flg++) {
            SActivity page = Robolectric.buildActivity(SActivity.class, new Intent().putExtra("flg", flg)).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()));
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[flg - 1]));
        }
    }

    @Test
    public void settingsShowVersionAndOpenBothPages() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V40", ((TextView) settings.findViewById(R.id.tv_version_code)).getText().toString());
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
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StampDesignFragment.newInstance()).commitNow();
        idle();
        RecyclerView templates = host.findViewById(R.id.list_template);
        templates.getChildAt(0).performClick();
        idle();
        StampView stamp = host.findViewById(R.id.stampView1);
        Bitmap bitmap = Bitmap.createBitmap(stamp.getWidth(), stamp.getHeight(), Bitmap.Config.ARGB_8888);
        stamp.draw(new Canvas(bitmap));
        int cx = bitmap.getWidth() / 2, cy = bitmap.getHeight() / 2, size = Math.min(cx, cy) * 2;
        // The snow dot sits in the middle, the circle's black ring near the edge of the stamp.
        assertEquals(Color.rgb(0x29, 0xB6, 0xF6), bitmap.getPixel(cx, cy) | 0xFF000000);
        boolean ring = false;
        for (int y = cy - size / 2; y < cy - size * 2 / 5; y++) {
            ring |= Color.alpha(bitmap.getPixel(cx, y)) > 200 && Color.red(bitmap.getPixel(cx, y)) < 60;
        }
        assertTrue(ring);
    }
}
