package com.lordavia.watermark.component;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the editor tests share: running their queued background tasks, and writing PNG files.
 */
public final class EditorTestHelper {
    private EditorTestHelper() {
    }

    /**
     * Background tasks wait in a queue so each step runs them once the screen is laid out; the main
     * looper idles for idle before and after each round.
     */
    public static void runTasks(List<Runnable> tasks, Duration idle) {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(idle);
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idleFor(idle);
        } while (!tasks.isEmpty());
    }

    public static File png(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(file, bitmap);
    }

    public static File png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
