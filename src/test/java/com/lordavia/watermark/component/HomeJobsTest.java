/*
 * Robolectric tests of the app's start-up path and home screen: the consent dialog accepted or
 * rejected on a first start, the dialog skipped once the first-start flag is stored, the hand-off
 * from splash to home, the capture button leading to the editor, and Back from a page. Each test
 * starts activities through start, which loads the intent's component class by name, runs the full
 * setup lifecycle and then idles the main looper for ten simulated seconds, so delayed hand-offs
 * have run before any assertion. The first-start flag is an int in a private preferences file,
 * read back through firstStartFlag; only laterStartSkipsTheDialog writes it in advance.
 */
package com.lordavia.watermark.component;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.fragments.AlbumFragment;
import com.lordavia.watermark.component.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // The main looper runs posted and delayed work only when idled, so ten seconds of
        // simulated time lets timers in the activities under test fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static Activity start(Intent intent) throws Exception {
        // Intents carry only a class name, so the class is loaded by name; asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private int firstStartFlag() {
        // Reads 0 when the key was never written, which is how a first start looks.
        return app.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getInt("isFirst", 0);
    }

    @Test
    public void acceptedConsentLeadsThroughSplashToHome() throws Exception {
        // The launcher intent comes from the manifest, so this also checks which activity is the
        // entry point.
        Activity gate = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(gate instanceof ZfActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConsentDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_accept).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, firstStartFlag());
        assertTrue(gate.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent toSplash = shadowOf(gate).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        // The splash moves on to the home screen once its ad closes or fails.
        Activity splash = start(toSplash);
        // By the end of start's ten-second idle the splash has already finished itself and
        // recorded the next intent.
        assertTrue(splash.isFinishing());
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        assertTrue(home instanceof MainActivity);
        assertTrue(((MainActivity) home).findFragment("MainFragment") instanceof MainFragment);
        for (int id : new int[]{R.id.btn_gallery, R.id.btn_capture, R.id.btn_more}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void laterStartSkipsTheDialog() throws Exception {
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        app.getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().putInt("isFirst", 1).commit();
        Activity gate = start(new Intent(app, ZfActivity.class));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedConsentClosesTheApp() throws Exception {
        Activity gate = start(new Intent(app, ZfActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reject).performClick();
        assertTrue(gate.isFinishing());
        // Null means nothing was started after rejecting, and the flag read next stays at its
        // default of 0.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals(0, firstStartFlag());
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        // With the permission granted up front, no permission request stands between the click and
        // the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        MainActivity home = (MainActivity) start(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_capture).performClick();

        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_OK with a null data intent, so the activity has to take the photo from the file
        // it chose itself.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("data").matches("file:///.*\\.jpg"));
    }

    @Test
    public void backFromAPageReturnsHome() throws Exception {
        MainActivity home = (MainActivity) start(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_gallery).performClick();
        idle();
        assertTrue(home.findFragment("AlbumFragment") instanceof AlbumFragment);

        // The first Back pops the album page and leaves home open; only the second Back finishes
        // the activity.
        home.onBackPressed();
        idle();
        assertNull(home.findFragment("AlbumFragment"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
