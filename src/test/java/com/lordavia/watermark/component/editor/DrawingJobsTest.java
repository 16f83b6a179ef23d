/*
 * Robolectric tests that drive the photo editor's signature pad, freehand drawing and mosaic
 * panels with real clicks and synthetic touch strokes, then check the saved files, the added marks
 * and the edited photo bitmap. Each test starts from openPhoto, which loads a 300x200 noise photo
 * into EditActivity. AsyncTask work is caught in the tasks list instead of running, so every
 * action that starts background work is followed by runTasks, which drains that queue through
 * EditorTestHelper within a time limit. Native graphics mode makes pixels read back from bitmaps
 * real, and reset removes the executor override after each test.
 */
package com.lordavia.watermark.component.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.EditorTestHelper;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobsTest {
    /**
     * Queue filled by the overridden AsyncTask executor and drained only by runTasks, so
     * background work happens exactly where a test asks for it.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private EditActivity activity;
    private Bitmap photo;

    private void runTasks() {
        EditorTestHelper.runTasks(tasks, Duration.ofSeconds(1));
    }

    /**
     * Seeds a history entry: a single-colour 40x30 PNG named saved.png in the given folder,
     * written before the panel that lists it is opened.
     */
    private File png(File folder, int color) throws Exception {
        return EditorTestHelper.png(new File(folder, "saved.png"), 40, 30, color);
    }

    @Before
    public void openPhoto() throws Exception {
        // Must be installed before the activity is built, so its photo-loading task lands in the
        // queue and the runTasks call at the end of setup can run it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // noise, so that any pixelate or blur changes every pixel it reaches
        Random random = new Random(7);
        photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the RGB bits are random and alpha is forced to 0xff, so every pixel is
                // opaque; seed 7 gives the same photo on every run.
                photo.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        File file = EditorTestHelper.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("data", Uri.fromFile(file).toString());
        // setup() moves the activity to resumed, but the photo is only decoded once the queued
        // task runs below.
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        runTasks();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * If no fragment carries the tag, findFragmentByTag returns null and the caller fails with a
     * NullPointerException rather than an assertion.
     */
    private View openPanel(int tool, String tag) {
        activity.findViewById(tool).performClick();
        runTasks();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return panel.getView();
    }

    /**
     * Sends one down, ten evenly spaced moves 20 ms apart and an up at 220 ms, all in the view's
     * own pixels; for 40,60 to 200,120 the first move is at 56,66 and the last at 200,120.
     */
    private void stroke(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * The list must already be laid out, because findViewHolderForAdapterPosition returns null for
     * a row that is not bound.
     */
    private void clickItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        runTasks();
    }

    private UriMark lastMark() {
        List<Watermark> marks = activity.getWatermarks();
        // Casts the newest mark, so a test that added a different mark type fails here with a
        // ClassCastException.
        return (UriMark) marks.get(marks.size() - 1);
    }

    /**
     * Mark URIs are file URIs, so the path is decoded directly.
     */
    private static Bitmap decode(String uri) {
        return BitmapFactory.decodeFile(Uri.parse(uri).getPath());
    }

    /** Counts the opaque pixels and checks they all have the given colour. */
    private static int inked(Bitmap bitmap, int color) {
        // Semi-transparent edge pixels are skipped, so anti-aliasing can take any colour; only
        // pixels with alpha 255 are counted and must match the colour in RGB.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 255) {
                    assertEquals(color & 0xffffff, pixel & 0xffffff);
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void signatureIsDrawnSavedRecolouredAndAdded() throws Exception {
        View panel = openPanel(R.id.tool_signature, "SignaturePadFragment");
        RecyclerView list = panel.findViewById(R.id.list);
        // Row 0 is clicked before drawing; after one save the list holds two rows and the new
        // signature sits at row 1.
        clickItem(list, 0);
        stroke(panel.findViewById(R.id.signature_pad), 40, 60, 200, 120);
        panel.findViewById(R.id.btn_save).performClick();
        runTasks();

        // The pad saves into the Signature2 folder under files; setup puts nothing there, so
        // exactly one file is expected.
        File[] saved = new File(activity.getFilesDir(), "Signature2").listFiles();
        assertEquals(1, saved.length);
        // the save closes its file
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(saved[0].getCanonicalFile(), fd.getCanonicalFile());
        }
        assertTrue(inked(BitmapFactory.decodeFile(saved[0].getPath()), Color.BLACK) > 100);
        assertEquals(2, list.getAdapter().getItemCount());

        clickItem(list, 1);
        ImageView preview = panel.findViewById(R.id.signature_preview);
        // The preview loads in the background; this polls up to 100 times, 20 ms apart (about 2
        // s), draining tasks until a drawable appears.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            runTasks();
        }
        panel.findViewById(R.id.img_text_color).performClick();
        // The colour button starts the picker for result with request code 9; the reply echoes the
        // _caller extra so the result reaches this panel.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("_color", Color.RED).putExtra("_caller", pick.intent.getStringExtra("_caller")));
        panel.findViewById(R.id.btn_add_watermark).performClick();
        runTasks();

        UriMark mark = lastMark();
        assertEquals(1, mark.getType());
        // After recolouring, every opaque pixel of the added image must be red and at least 101 of
        // them must exist.
        assertTrue(inked(decode(mark.getUri()), Color.RED) > 100);
    }

    @Test
    public void drawingOfTwoStrokesOneUndoneIsAddedAtItsBounds() {
        View panel = openPanel(R.id.tool_drawing, "GestureDrawingFragment");
        View drawing = panel.findViewById(R.id.drawingView1);
        // A horizontal stroke at y 40, then a diagonal one that the undo removes, so only the
        // first should be saved.
        stroke(drawing, 30, 40, 90, 40);
        stroke(drawing, 100, 100, 150, 150);
        panel.findViewById(R.id.btn_undo).performClick();
        panel.findViewById(R.id.action_save).performClick();
        runTasks();

        // the default stroke is 23 px wide, so the first stroke spans 18.5..101.5 x 28.5..51.5
        UriMark mark = lastMark();
        // The offsets are the left and top of the stroke box, 30 - 11.5 and 40 - 11.5.
        assertEquals(18.5f, mark.getOffsetX(), 0.01f);
        assertEquals(28.5f, mark.getOffsetY(), 0.01f);
        Bitmap drawn = decode(mark.getUri());
        // The 83 x 23 box from the comment above becomes an 84 x 24 bitmap.
        assertEquals(84, drawn.getWidth());
        assertEquals(24, drawn.getHeight());
        assertTrue(inked(drawn, Color.BLACK) > 1000);
        // Drawings go to the Signature folder, apart from the pad's Signature2 folder.
        assertEquals(new File(activity.getFilesDir(), "Signature"), new File(Uri.parse(mark.getUri()).getPath()).getParentFile());
    }

    @Test
    public void pixelateAndBlurSmearsChangeExactlyTheSmearedPixels() {
        View panel = openPanel(R.id.tool_mosaic, "MosaicFragment");
        View mosaic = panel.findViewById(R.id.mosaicView);
        // The mosaic view scales the 300-pixel-wide photo, so scale maps photo pixels to view
        // pixels; both strokes run from photo x 40 to 250, at y 50 and at y 150.
        float scale = mosaic.getWidth() / 300f;
        stroke(mosaic, 40 * scale, 50 * scale, 250 * scale, 50 * scale);
        // Selects row 1 of the effect list so the second stroke uses a different effect from the
        // first.
        clickItem((RecyclerView) panel.findViewById(R.id.list1), 1);
        stroke(mosaic, 40 * scale, 150 * scale, 250 * scale, 150 * scale);
        panel.findViewById(R.id.action_save).performClick();
        runTasks();

        Bitmap result = ((EditFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFragment")).getPhotoBitmap();
        // The brush is 62 view pixels wide, so its radius in photo pixels is 31 / scale; at scale
        // 2 that is 15.5.
        float radius = 62 / 2f / scale;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                // dx is how far x lies past either end of the segment and d the y distance to the
                // nearer stroke line, so their hypotenuse is the distance to the nearer smear.
                // Pixels more than 2 px outside must be unchanged and pixels more than 2 px inside
                // must differ, which the noise makes certain. The 4 px band at the edge is left
                // unchecked for anti-aliasing.
                float dx = Math.max(0, Math.max(40 - x, x - 250));
                float d = Math.min(Math.abs(y - 50), Math.abs(y - 150));
                d = (float) Math.sqrt(dx * dx + d * d);
                if (d > radius + 2) {
                    assertEquals(x + "," + y, photo.getPixel(x, y), result.getPixel(x, y));
                } else if (d < radius - 2) {
                    assertNotEquals(x + "," + y, photo.getPixel(x, y), result.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void savedSignatureIsExportedAndDeleted() throws Exception {
        // Seeds one stored signature, which the list then shows at row 1.
        File file = png(new File(activity.getFilesDir(), "Signature2"), Color.BLUE);
        View panel = openPanel(R.id.tool_signature, "SignaturePadFragment");
        RecyclerView list = panel.findViewById(R.id.list);
        View item = list.findViewHolderForAdapterPosition(1).itemView;

        // Export writes to external storage, so storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        item.findViewById(R.id.img_export).performClick();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Export copies into Pictures/Signature and keeps the file name.
        assertTrue(new File(pictures, "Signature/saved.png").exists());
        item.findViewById(R.id.img_delete).performClick();
        // Delete removes both the file and its row, leaving one row.
        assertFalse(file.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        activity.onBackPressed();
        runTasks();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignaturePadFragment"));
    }

    @Test
    public void pickedHistoryDrawingIsAddedAndDiscardingStrokesClosesThePanel() throws Exception {
        File file = png(new File(activity.getFilesDir(), "Signature"), Color.GREEN);
        View panel = openPanel(R.id.tool_drawing, "GestureDrawingFragment");
        panel.findViewById(R.id.action_history).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The history popup must carry a nine-patch background.
        assertTrue(popup.getBackground() instanceof NinePatchDrawable);
        RecyclerView history = popup.getContentView().findViewById(R.id.list1);
        // The popup is not attached to a window, so the list is measured and laid out by hand to
        // bind rows for clickItem.
        history.measure(0, 0);
        history.layout(0, 0, 300, 300);
        clickItem(history, 0);
        panel.findViewById(R.id.action_save).performClick();
        runTasks();
        // Picking a history entry adds the stored file's own URI.
        assertEquals(Uri.fromFile(file).toString(), lastMark().getUri());

        // With unsaved neon strokes, back opens a confirm dialog; its positive button discards
        // them and closes the panel.
        panel.findViewById(R.id.btn_paint_neon).performClick();
        stroke(panel.findViewById(R.id.drawingView1), 30, 40, 90, 40);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GestureDrawingFragment"));
    }

    @Test
    public void drawingAndSignaturePanelsLeftBeforeTheirHistoryLoads() {
        // Each panel is left after idling the main looper but before its queued history load runs;
        // the later drain must finish without reopening either panel.
        for (int tool : new int[]{R.id.tool_drawing, R.id.tool_signature}) {
            activity.findViewById(tool).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            runTasks();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GestureDrawingFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignaturePadFragment"));
    }

    @Test
    public void patternSmearIsUndoneRedoneAndApplied() {
        View panel = openPanel(R.id.tool_mosaic, "MosaicFragment");
        // Row 2 of the effect list selects a pattern smear.
        clickItem((RecyclerView) panel.findViewById(R.id.list1), 2);
        View mosaic = panel.findViewById(R.id.mosaicView);
        View save = panel.findViewById(R.id.action_save);
        stroke(mosaic, 100, 100, 200, 100);
        // Undoing the only stroke disables save and redo enables it again, so save tracks whether
        // any stroke remains.
        panel.findViewById(R.id.btn_undo).performClick();
        assertFalse(save.isEnabled());
        panel.findViewById(R.id.btn_redo).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        runTasks();

        // the first pattern is red and white
        Bitmap result = ((EditFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFragment")).getPhotoBitmap();
        // This pixel lies within the saved smear, so it must exactly match one of the two pattern
        // colours.
        int pixel = result.getPixel(140, 93);
        assertTrue(pixel == Color.WHITE || pixel == Color.rgb(229, 57, 53));
    }
}
