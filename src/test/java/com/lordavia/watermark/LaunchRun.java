/*
 * Runs a chain of activities: the launch intent opens the first screen, and the intent each screen
 * starts opens the next, until a screen starts nothing or nine screens have run. Each screen is
 * idled, drawn to a PNG by save, and, if a dialog is showing, its accept button is clicked before
 * ten more seconds of looper time. save paints the activity window and, over a dimmed layer, the
 * dialog measured and centred by hand.
 */
package com.lordavia.watermark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, doing the host's part only: it launches the manifest's
 * launcher activity, starts each activity the app asks for, accepts the consent dialog, and saves
 * a PNG of every screen it reaches under target/screens/. Not part of the test suite; run it with
 * mvn -B test -Dtest=LaunchRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, which ends the loop before its first
        // step.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // step < 10 stops after nine screens, so activities that keep starting one another cannot
        // loop forever.
        for (int step = 1; intent != null && step < 10; step++) {
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may belong to an earlier screen, so it counts only while it is
            // showing.
            boolean showing = dialog != null && dialog.isShowing();
            File png = new File(dir, step + "-" + type.getSimpleName() + ".png");
            save(activity, showing ? dialog : null, png);
            System.out.println("Screen " + step + ": " + type.getName() + " -> " + png);
            if (showing) {
                View accept = dialog.findViewById(R.id.btn_accept);
                System.out.println("Consent dialog: accepting");
                accept.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Time for a splash ad to run its course.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // getNextStartedActivity removes the intent it returns; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 320 by 470 is used when the window was never laid out, so createBitmap gets a positive
        // size.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so areas no view paints come out white rather than transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // The dialog window is not laid out with the activity, so it is measured at exactly
            // 9/10 of the width and at most the full height; for a width of 320 that is 288.
            decor.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            // Centres the dialog: with widths of 320 and 288 the shift is (320 - 288) / 2 = 16.
            canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
