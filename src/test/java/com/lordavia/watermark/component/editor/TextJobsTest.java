/*
 * Robolectric tests of the editor's text tools: category and quote lists in a pager, the text-mark
 * editor with the real colour picker, background and shadow, font import from external storage,
 * and date stamps. Setup loads a transparent 300x200 photo into EditActivity through an
 * ActivityController, which is kept so a test can pause and resume the activity. AsyncTask work is
 * queued in tasks, and click pairs every click with a drain. Rows are bound by forcing a layout
 * before each lookup. After each test the executor override is reset and the WatermarkDbHelper
 * singleton is closed and cleared by reflection, so stored texts and fonts do not carry over.
 */
package com.lordavia.watermark.component.editor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.EditorTestHelper;
import com.lordavia.watermark.database.WatermarkDao;
import com.lordavia.watermark.database.WatermarkDbHelper;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.Watermark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Kept so the font test can pause and resume the activity, as happens after a system
     * permission dialog.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    @Before
    public void openPhoto() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        File file = EditorTestHelper.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
                300, 200, Color.TRANSPARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("data", Uri.fromFile(file).toString());
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        runTasks();
    }

    @After
    public void reset() throws Exception {
        ShadowPausedAsyncTask.reset();
        // The database helper is a process-wide singleton: each test gets its own database.
        Field instance = WatermarkDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Closes the helper this test used before clearing the static field.
        WatermarkDbHelper.getInstance(activity).close();
        // A static field, so the target object is null; the next getInstance then builds a new
        // helper.
        instance.set(null, null);
    }

    private void runTasks() {
        // Allows two seconds for the queued tasks to finish.
        EditorTestHelper.runTasks(tasks, Duration.ofSeconds(2));
    }

    private void click(View view) {
        view.performClick();
        runTasks();
    }

    private ViewPager openTexts() {
        click(activity.findViewById(R.id.tool_text));
        return activity.findViewById(R.id.pager);
    }

    /** The list of the text page with the given title. */
    private RecyclerView page(ViewPager pager, String title) {
        // Matches the title, makes that page current and drains tasks so it loads, then takes its
        // fragment from the adapter to reach the list.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                runTasks();
                MarkListFragment page = (MarkListFragment) pager.getAdapter().instantiateItem(pager, i);
                return page.getView().findViewById(R.id.list1);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private View row(RecyclerView list, int position) {
        // Lists are not attached to a window, so an exact 480x4000 layout is forced; the height
        // binds every row of these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_text)).getText().toString();
    }

    private TextMark canvasMark() {
        List<Watermark> marks = activity.getWatermarks();
        // Each test adds at most one text mark, so index 0 is it.
        return (TextMark) marks.get(0);
    }

    /** Picks palette colour index in the real colour picker and hands the result back. */
    private void pickColor(int swatchId, int paletteIndex) {
        editorView(swatchId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the real picker from the request intent; in its content root, child 1 holds the
        // palette swatches and child 3 is the confirm button.
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(paletteIndex).performClick();
        root.getChildAt(3).performClick();
        // Hands the picker's own result code and intent back to the editor, as the system would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runTasks();
    }

    /** A view of the text editor (the editor photo screen has ids of the same names). */
    private <T extends View> T editorView(int id) {
        // Looked up inside the editor fragment because the activity's photo screen uses ids with
        // the same names.
        return activity.findFragment("TextMarkEditFragment").getView().findViewById(id);
    }

    private void openTextEditor() {
        openTexts();
        click(activity.findViewById(R.id.btn_create));
    }

    private void save(String text) {
        ((EditText) editorView(R.id.tv_mark)).setText(text);
        click(editorView(R.id.action_save));
    }

    @Test
    public void categoryTextIsAddedAndThenListedAsRecent() {
        ViewPager pager = openTexts();
        // The text tool shows four pages, Keywords and Recent among them.
        assertEquals(4, pager.getAdapter().getCount());
        RecyclerView keywords = page(pager, "Keywords");
        assertEquals("Hello", rowText(keywords, 0));
        click(row(keywords, 0));
        assertEquals("Hello", canvasMark().getText());
        // Adding a text closes the text panel.
        assertNull(activity.findFragment("MarkTextFragment"));

        pager = openTexts();
        RecyclerView recent = page(pager, activity.getString(R.string.s_recent));
        // Recent holds only the one text just used.
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("Hello", rowText(recent, 0));
    }

    @Test
    public void quoteIsAddedEditedAndDeleted() {
        RecyclerView quotes = page(openTexts(), activity.getString(R.string.text));
        // Four quotes are stored; before any is used, Every picture tells a story. is row 0.
        assertEquals(4, quotes.getAdapter().getItemCount());
        assertEquals("Every picture tells a story.", rowText(quotes, 0));
        click(row(quotes, 0));
        assertEquals("Every picture tells a story.", canvasMark().getText());

        // Stored quotes are listed newest first.
        quotes = page(openTexts(), activity.getString(R.string.text));
        assertEquals("Home is where the heart is.", rowText(quotes, 0));
        click(row(quotes, 0).findViewById(R.id.img_edit));
        assertEquals(activity.getString(R.string.edit_text_mark), ((TextView) editorView(R.id.action_title)).getText());
        save("Seize the day.");
        assertNull(activity.findFragment("TextMarkEditFragment"));
        // Editing replaces the quote in place: the count stays four and the edited text stays on
        // top.
        assertEquals(4, quotes.getAdapter().getItemCount());
        assertEquals("Seize the day.", rowText(quotes, 0));

        assertEquals("Carpe diem.", rowText(quotes, 1));
        // Removing asks for confirmation; the positive button deletes the row and the stored
        // entry.
        click(row(quotes, 1).findViewById(R.id.img_remove));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(3, quotes.getAdapter().getItemCount());
        List<String> stored = new ArrayList<>();
        for (TextMark mark : new WatermarkDao(WatermarkDbHelper.getInstance(activity)).getTextMarks()) {
            stored.add(mark.getText());
        }
        // The database keeps the three remaining quotes in this order.
        assertEquals(Arrays.asList("Seize the day.", "Less is more.", "Every picture tells a story."), stored);
    }

    @Test
    public void newTextMarkWithColoursBackgroundAndShadowIsSavedAndListed() {
        openTextEditor();
        // Palette index 5 yields 0xFFF44336, as the text colour assert below checks; indexes 12
        // and 9 yield the green background and blue shadow.
        pickColor(R.id.img_text_color, 5);
        // Red text reads dark, so it is previewed on the light background.
        assertEquals(activity.getColor(R.color.preview_mark_background_light),
                ((ColorDrawable) editorView(R.id.image_preview).getBackground()).getColor());
        ((Switch) editorView(R.id.switch_background)).setChecked(true);
        pickColor(R.id.img_text_background, 12);
        ((Switch) editorView(R.id.switch_shadow)).setChecked(true);
        pickColor(R.id.img_shadow_color, 9);
        // With colours, background and shadow set, the preview must have rendered an image.
        assertNotNull(((ImageView) editorView(R.id.image_preview)).getDrawable());
        save("My mark");

        TextMark mark = canvasMark();
        assertEquals("My mark", mark.getText());
        assertEquals(0xFFF44336, mark.getTextColor());
        assertTrue(mark.isBackgroundEnabled());
        assertEquals(0xFF4CAF50, mark.getBackgroundColor());
        assertTrue(mark.isShadowEnabled());
        assertEquals(0xFF2196F3, mark.getShadowColor());
        // The newly saved mark appears at the top of the quotes.
        RecyclerView quotes = page(openTexts(), activity.getString(R.string.text));
        assertEquals("My mark", rowText(quotes, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textEditorLeftWhileItsPreviewAndTextUpdateArePending() {
        openTextEditor();
        ImageView preview = editorView(R.id.image_preview);
        ((Switch) editorView(R.id.switch_shadow)).setChecked(true);
        // the next preview renders while the shown one is still drawn
        tasks.remove(0).run();
        preview.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ((EditText) editorView(R.id.tv_mark)).setText("");
        activity.onBackPressed();
        runTasks();
        assertNull(activity.findFragment("TextMarkEditFragment"));
    }

    @Test
    public void emptyTextIsRefused() {
        openTextEditor();
        save("");
        // Saving empty text keeps the editor open and adds no mark.
        assertNotNull(activity.findFragment("TextMarkEditFragment"));
        assertTrue(activity.getWatermarks().isEmpty());
    }

    @Test
    public void ttfOnStorageIsImportedAndUsed() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "Fonts");
        // Places a real font, copied from test resources, in Fonts on external storage, where the
        // import list reads files.
        fonts.mkdirs();
        File ttf = new File(fonts, "MyFont.ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            Files.copy(in, ttf.toPath());
        }
        openTextEditor();
        RecyclerView fontList = editorView(R.id.text_style_fonts);
        // serif (row 2 after the add row and sans-serif) is chosen before the import
        click(row(fontList, 2));
        // Row 0 is the add row; clicking it requests READ_EXTERNAL_STORAGE.
        click(row(fontList, 0));
        // A new user grants storage access in the system dialog, then returns to the list.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing and resuming stands for returning from the system dialog, after which the file
        // list opens and loads.
        controller.pause().resume();
        runTasks();
        RecyclerView files = activity.findFragment("FontFilesFragment").getView().findViewById(R.id.list);
        // The same file row is clicked twice: after the first click it still reads MyFont.ttf, and
        // after the second the file list closes with the font imported.
        click(row(files, 0));
        assertEquals("MyFont.ttf", ((TextView) row(files, 0).findViewById(R.id.tv_name)).getText());
        click(row(files, 0));

        assertNull(activity.findFragment("FontFilesFragment"));
        // The imported font is inserted at row 1, moving sans-serif to row 2 and serif to row 3.
        assertEquals("MyFont", ((TextView) row(fontList, 1).findViewById(R.id.tv_text)).getText());
        assertEquals("sans-serif", ((TextView) row(fontList, 2).findViewById(R.id.tv_text)).getText());
        // serif, moved down a row, stays checked
        assertEquals(View.VISIBLE, row(fontList, 3).findViewById(R.id.img_checked).getVisibility());
        click(row(fontList, 1));
        save("Clock");
        // The mark stores the font as the file URI, and the same URI is the first stored font.
        assertEquals(Uri.fromFile(ttf).toString(), canvasMark().getFontName());
        assertEquals(Uri.fromFile(ttf).toString(), new WatermarkDao(WatermarkDbHelper.getInstance(activity)).getFonts().get(0).uri);
    }

    @Test
    public void dateStampIsAdded() {
        click(activity.findViewById(R.id.tool_date));
        RecyclerView formats = activity.findViewById(R.id.list);
        // Six date formats are offered; row 5 stamps today's date as yyyy/MM/dd in the default
        // locale.
        assertEquals(6, formats.getAdapter().getItemCount());
        click(row(formats, 5));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date()), canvasMark().getText());
    }
}
