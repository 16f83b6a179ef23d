/*
 * Drives EditActivity from a fixture that opens a 300 by 200 blue PNG before each test. The
 * fixture overrides the paused AsyncTask executor so background work only queues into tasks, and
 * nothing runs until runTasks hands the queue to EditorTestHelper. addMarks stacks a 100 by 60
 * green image mark over a red text mark, sticker finds a mark's view by its uuid tag, and touches
 * are dispatched as raw MotionEvents. Saves go to Pictures/WaterMark after mounted external
 * storage is faked.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.editor.AnywherePasteFragment;
import com.lordavia.watermark.component.editor.LayersFragment;
import com.lordavia.watermark.component.editor.TileEditFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    /**
     * Runnables queued by the overridden executor; they wait here until runTasks drains them.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private EditActivity activity;
    private ViewGroup stickerLayer;

    private void runTasks() {
        EditorTestHelper.runTasks(tasks, Duration.ofSeconds(1));
    }

    private File png(String name, int width, int height, int color) throws Exception {
        return EditorTestHelper.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height, color);
    }

    @Before
    public void openPhoto() throws Exception {
        // Must come before open, so the editor's loading tasks land in tasks instead of running
        // elsewhere.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        open(png("photo.png", 300, 200, Color.BLUE));
    }

    /** Opens the editor on the file, as the albums do. */
    private void open(File photo) {
        // The photo is passed as a URI string in the data extra: a file URI here, an http URL in
        // the remote test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("data", Uri.fromFile(photo).toString());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The load tasks run here, so the canvas bitmap and the sticker layer are ready when open
        // returns.
        runTasks();
        stickerLayer = activity.findViewById(R.id.sticker_layer);
    }

    @After
    public void reset() {
        // Clears the executor override so the next test starts from the default.
        ShadowPausedAsyncTask.reset();
    }

    private StickerView addMarks() throws Exception {
        TextMark text = new TextMark();
        text.setText("WATERMARK");
        text.setTextColor(Color.RED);
        activity.addMark(text);
        UriMark image = new UriMark();
        image.setUri(Uri.fromFile(png("mark.png", 100, 60, Color.GREEN)).toString());
        activity.addMark(image);
        // Both marks' loads are queued, and one drain renders both.
        runTasks();
        return sticker(image.getUuid());
    }

    private StickerView sticker(String uuid) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            // Each sticker carries its mark's uuid as its view tag; no match returns null, which
            // the tests use to confirm a removal.
            if (uuid.equals(stickerLayer.getChildAt(i).getTag())) {
                return (StickerView) drawn(stickerLayer.getChildAt(i));
            }
        }
        return null;
    }

    /** Sticker hit tests use the corners of the last draw. */
    private View drawn(View view) {
        // Math.max(1, …) keeps createBitmap from being given a zero size when the view has not
        // been measured.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        return view;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, and the last argument is the meta state; the event
        // goes straight to the view, so the coordinates are view-local.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(StickerView sticker) {
        RectF r = sticker.getMatrixRect();
        // A down and an up at the centre with no move in between select the sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(sticker, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    private void copyMenu(int position) {
        activity.findViewById(R.id.action_copy).performClick();
        // The copy menu opens as a popup, and the latest one on the app is the one just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // The tests below use position 0 to copy, 1 to open the tile panel and 2 to open the stamp
        // panel.
        list.performItemClick(null, position, position);
        runTasks();
    }

    private ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private Fragment panel(String tag) {
        return activity.findFragment(tag);
    }

    @Test
    public void photoFileOpensInTheEditor() {
        Bitmap photo = activity.getCanvasBitmap();
        assertEquals(300, photo.getWidth());
        assertEquals(200, photo.getHeight());
        // The sticker layer covers the shown photo, which keeps its aspect ratio.
        assertEquals(1.5f, stickerLayer.getWidth() / (float) stickerLayer.getHeight(), 0.02f);
    }

    @Test
    public void photoOverHttpOpensInTheEditor() throws Exception {
        MockWebServer server = new MockWebServer();
        try (FileInputStream in = new FileInputStream(png("remote.png", 120, 80, Color.RED))) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(in)));
            server.start();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                    .putExtra("data", server.url("/remote.png").toString());
            activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
            // The remote fetch must leave the main thread, as on a device.
            Thread fetch = new Thread(tasks.remove(0));
            fetch.start();
            fetch.join();
            runTasks();
            assertEquals(120, activity.getCanvasBitmap().getWidth());
            // (60, 40) is the centre of the 120 by 80 image.
            assertEquals(Color.RED, activity.getCanvasBitmap().getPixel(60, 40));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void gifOpensItsFirstFrameAndATransparentOneSavesAsPng() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        }
        // open builds a new editor on the GIF in place of the fixture's photo.
        open(gif);
        assertEquals(1, activity.getCanvasBitmap().getWidth());
        addMarks();
        save();
        // The GIF source saves under a .png name, while the dotless name in a later test saves as
        // .jpg.
        assertTrue(saved().getName().endsWith(".png"));
    }

    @Test
    public void textAndImageMarksAreAdded() throws Exception {
        StickerView image = addMarks();
        List<Watermark> marks = activity.getWatermarks();
        assertEquals(2, marks.size());
        assertEquals(2, stickerLayer.getChildCount());
        // Top-most first: the image, then the text, rendered in red.
        assertEquals(100, marks.get(0).getBitmap().getWidth());
        Bitmap text = marks.get(1).getBitmap();
        // The middle row of the text bitmap is checked, and rowHas tolerates smoothed edges.
        assertTrue(rowHas(text, text.getHeight() / 2, Color.RED));
        // A new mark is centred in the layer, also when it is scaled down to fit (the text).
        assertEquals(stickerLayer.getWidth() / 2f, image.getMatrixRect().centerX(), 1);
        RectF textRect = sticker(marks.get(1).getUuid()).getMatrixRect();
        // A text rect narrower than its bitmap shows the text was scaled down to fit the layer.
        assertTrue(textRect.width() < text.getWidth());
        assertEquals(stickerLayer.getHeight() / 2f, textRect.centerY(), 1);
    }

    @Test
    public void stickerIsMovedByDragging() throws Exception {
        StickerView image = addMarks();
        RectF before = image.getMatrixRect();
        // Down at the centre, then a move and an up shifted by 30 and 20; the rect must shift by
        // the same amounts, within half a pixel.
        touch(image, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(image, MotionEvent.ACTION_MOVE, before.centerX() + 30, before.centerY() + 20);
        touch(image, MotionEvent.ACTION_UP, before.centerX() + 30, before.centerY() + 20);
        // The rect is redrawn before it is read, so it reflects the move.
        RectF after = ((StickerView) drawn(image)).getMatrixRect();
        assertEquals(before.left + 30, after.left, 0.5f);
        assertEquals(before.top + 20, after.top, 0.5f);
        assertTrue(image.isSelected());
    }

    @Test
    public void cornerIconsResizeFlipAndDelete() throws Exception {
        StickerView image = addMarks();
        RectF r = image.getMatrixRect();
        // A down on the bottom-right corner starts a resize; dragging it 25 by 15 outwards must
        // widen the sticker by more than 20.
        touch(image, MotionEvent.ACTION_DOWN, r.right, r.bottom);
        touch(image, MotionEvent.ACTION_MOVE, r.right + 25, r.bottom + 15);
        touch(image, MotionEvent.ACTION_UP, r.right + 25, r.bottom + 15);
        assertTrue(((StickerView) drawn(image)).getMatrixRect().width() > r.width() + 20);

        Bitmap before = image.getWaterMark();
        r = image.getMatrixRect();
        touch(image, MotionEvent.ACTION_DOWN, r.right, r.top);
        touch(image, MotionEvent.ACTION_UP, r.right, r.top);
        // After the top-right corner tap, getWaterMark returns a different bitmap object.
        assertTrue(before != image.getWaterMark());

        // drawn refreshes the corners before the top-left tap, which removes the mark from both
        // the list and the layer.
        touch(drawn(image), MotionEvent.ACTION_DOWN, r.left, r.top);
        touch(image, MotionEvent.ACTION_UP, r.left, r.top);
        assertEquals(1, activity.getWatermarks().size());
        assertEquals(1, stickerLayer.getChildCount());
    }

    @Test
    public void selectedStickerIsAlignedLeftTop() throws Exception {
        StickerView image = addMarks();
        // Tapping selects the sticker, so the align radios act on it.
        tap(image);
        activity.findViewById(R.id.radio_align_left).performClick();
        activity.findViewById(R.id.radio_align_top).performClick();
        RectF r = ((StickerView) drawn(image)).getMatrixRect();
        assertEquals(0, r.left, 0.5f);
        assertEquals(0, r.top, 0.5f);
    }

    @Test
    public void alphaSliderMakesStickerHalfTransparent() throws Exception {
        StickerView image = addMarks();
        tap(image);
        View slider = activity.findViewById(R.id.v_alpha_slider);
        // The touch is at half the slider width; the asserted 128 is about half of 255.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 5);
        assertEquals(128, image.getStickerAlpha());
    }

    @Test
    public void copyAddsASelectedStickerOverTheSource() throws Exception {
        StickerView image = addMarks();
        tap(image);
        copyMenu(0);
        // The copy raises the mark count to three and becomes the top-most mark, at index 0.
        assertEquals(3, activity.getWatermarks().size());
        StickerView copy = sticker(activity.getWatermarks().get(0).getUuid());
        assertTrue(copy != image && copy.isSelected());
        // Equal rects mean the copy sits exactly over its source.
        assertEquals(image.getMatrixRect(), copy.getMatrixRect());
    }

    @Test
    public void tileCoversTheWholeLayer() throws Exception {
        tap(addMarks());
        copyMenu(1);
        TileEditFragment tile = (TileEditFragment) panel("TileEditFragment");
        ViewGroup actions = tile.getView().findViewById(R.id.action_container);
        // Clicking the first action button confirms the tile, and the panel closes.
        actions.getChildAt(0).performClick();
        runTasks();
        assertNull(panel("TileEditFragment"));
        // The tile is the top-most layer.
        Watermark mark = activity.getWatermarks().get(0);
        assertEquals(2, mark.getType());
        // The tile mark's bitmap is exactly the size of the sticker layer.
        assertEquals(stickerLayer.getWidth(), mark.getBitmap().getWidth());
        assertEquals(stickerLayer.getHeight(), mark.getBitmap().getHeight());
    }

    @Test
    public void stampPastesCopiesAndCancelRemovesOnlyThem() throws Exception {
        StickerView image = addMarks();
        String source = image.getTag().toString();
        // Session 1 pastes once and is kept with Done; session 2 pastes twice and is left open, so
        // 2 + 1 + 2 = 5 marks.
        for (int session = 1; session <= 2; session++) {
            tap(image);
            copyMenu(2);
            View mask = panel("AnywherePasteFragment").getView().findViewById(R.id.mirror_mask);
            for (int i = 1; i <= session; i++) {
                // Each paste is a down followed by a click at (40i, 30i): (40, 30) in session 1,
                // then (40, 30) and (80, 60) in session 2.
                touch(mask, MotionEvent.ACTION_DOWN, 40 * i, 30 * i);
                mask.performClick();
            }
            runTasks();
            if (session == 1) {
                // Done keeps the first session's paste.
                panel("AnywherePasteFragment").getView().findViewById(R.id.action_save).performClick();
                runTasks();
            }
        }
        assertEquals(5, activity.getWatermarks().size());
        // The latest paste is centred on the second tap.
        assertEquals(80, sticker(activity.getWatermarks().get(0).getUuid()).getMatrixRect().centerX(), 1);

        // Back cancels the open session, so its two pastes go (5 - 2 = 3), while the first
        // session's paste and the source stay.
        panel("AnywherePasteFragment").getView().findViewById(R.id.action_back).performClick();
        runTasks();
        assertEquals(3, activity.getWatermarks().size());
        assertNotNull(sticker(source));
    }

    @Test
    public void layersHideOneAndRemoveAnother() throws Exception {
        addMarks();
        List<Watermark> marks = activity.getWatermarks();
        activity.findViewById(R.id.btn_layers).performClick();
        runTasks();
        RecyclerView list = panel("LayersFragment").getView().findViewById(R.id.list1);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the top-most mark, the image, and row 1 is the text; the image is hidden and
        // the text is removed.
        list.getChildAt(0).findViewById(R.id.img_eye).performClick();
        list.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        runTasks();
        // A hidden mark keeps its sticker, set to GONE.
        assertEquals(View.GONE, sticker(marks.get(0).getUuid()).getVisibility());
        assertEquals(1, activity.getWatermarks().size());
        assertNull(sticker(marks.get(1).getUuid()));

        // Back closes the panel first; the editor stays.
        activity.onBackPressed();
        runTasks();
        assertNull(panel("LayersFragment"));
        assertFalse(activity.isFinishing());
    }

    private Bitmap save() {
        // With storage reported as mounted, the save can write to Pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.action_save).performClick();
        runTasks();
        return BitmapFactory.decodeFile(saved().getPath());
    }

    /** The one image that the save wrote to Pictures/WaterMark. */
    private File saved() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaterMark");
        File[] files = dir.listFiles();
        // Exactly one file means only this save wrote there.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Whether a pixel of the row is within 40 per channel of the colour (edges are smoothed). */
    private static boolean rowHas(Bitmap bitmap, int y, int color) {
        boolean found = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int p = bitmap.getPixel(x, y);
            // Adds the differences of the three channels and ignores alpha; against pure red,
            // (240, 5, 5) gives 15 + 5 + 5 = 25 and matches, while (230, 10, 10) gives 45 and does
            // not.
            found |= Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                    + Math.abs(Color.blue(p) - Color.blue(color)) < 40;
        }
        return found;
    }

    @Test
    public void saveWritesMarksOverThePhotoAtItsSize() throws Exception {
        addMarks();
        Bitmap saved = save();

        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The green image mark sits in the centre over the red text, the photo shows at the corners.
        assertEquals(Color.GREEN, saved.getPixel(150, 100));
        assertTrue(rowHas(saved, 100, Color.RED));
        assertEquals(Color.BLUE, saved.getPixel(5, 5));
        // After a successful save the editor holds no marks.
        assertEquals(0, activity.getWatermarks().size());
    }

    @Test
    public void photoNamedWithoutADotSavesAsJpg() throws Exception {
        // The photo file's name has no dot.
        open(png("photo", 300, 200, Color.BLUE));
        addMarks();
        save();
        assertTrue(saved().getName().endsWith(".jpg"));
    }

    @Test
    public void saveThatCannotWriteReportsNoFileAndKeepsTheMarks() throws Exception {
        addMarks();
        // A file stands where the WaterMark folder goes, so the image cannot be written.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new File(pictures, "WaterMark").createNewFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.action_save).performClick();
        runTasks();
        // No toast and no preview panel: the failed save reports nothing, and both marks stay.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(panel("ImagePreviewFragment"));
        assertEquals(2, activity.getWatermarks().size());
    }

    @Test
    public void hiddenLayerIsLeftOutOfTheSavedImage() throws Exception {
        addMarks();
        // Index 1 is the text mark, so no red row should appear in the saved image.
        activity.setWatermarkVisible(activity.getWatermarks().get(1).getUuid(), false);
        assertFalse(rowHas(save(), 100, Color.RED));
    }

    @Test
    public void recolourGoesThroughTheColourPicker() throws Exception {
        StickerView image = addMarks();
        activity.getWatermarks().get(0).setPadding(1);
        activity.findViewById(R.id.workplace).performClick();
        tap(image);
        View colour = activity.findViewById(R.id.action_edit_color);
        assertEquals(View.VISIBLE, colour.getVisibility());
        colour.performClick();

        // The colour button starts the picker for a result, and its intent is reused to build the
        // picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        // The picker's views are walked by position: the sixth child of child 1 is clicked, then
        // child 3, after which the result intent is set.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(5).performClick();
        root.getChildAt(3).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("EditFragment", result.getStringExtra("_caller"));

        // The picker's result is fed back to the editor, and runTasks applies the new colour.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        runTasks();
        Bitmap tinted = activity.getWatermarks().get(0).getBitmap();
        assertEquals(0xFFF44336, tinted.getPixel(20, 20));
    }

    @Test
    public void copyOfAStickerFlippedBothWaysIsFlippedBothWays() throws Exception {
        Bitmap corner = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        corner.eraseColor(Color.GREEN);
        Canvas red = new Canvas(corner);
        // Clipping to the top-left 10 by 10 square makes drawColor paint only that corner red.
        red.clipRect(0, 0, 10, 10);
        red.drawColor(Color.RED);
        UriMark mark = new UriMark();
        mark.setUri(Uri.fromFile(EditorTestHelper.png(new File(activity.getCacheDir(), "corner.png"), corner)).toString());
        activity.addMark(mark);
        runTasks();
        StickerView image = sticker(mark.getUuid());
        tap(image);
        RectF r = image.getMatrixRect();
        // Taps on the top-right and then the bottom-left corner icons flip the sticker both ways.
        touch(image, MotionEvent.ACTION_DOWN, r.right, r.top);
        touch(image, MotionEvent.ACTION_UP, r.right, r.top);
        touch(image, MotionEvent.ACTION_DOWN, r.left, r.bottom);
        touch(image, MotionEvent.ACTION_UP, r.left, r.bottom);
        // The red corner went from top-left to bottom-right.
        assertEquals(Color.RED, image.getWaterMark().getPixel(95, 55));

        copyMenu(0);
        StickerView copy = sticker(activity.getWatermarks().get(0).getUuid());
        assertTrue(copy != image);
        // The copy shows the red corner in the same place, so it keeps both flips.
        assertEquals(Color.RED, copy.getWaterMark().getPixel(95, 55));
    }
}
