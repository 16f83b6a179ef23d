/*
 * Robolectric tests of adding marks in the editor: stickers from the tabbed picker and its recent
 * tab, the sticker XML parser, a gallery photo and a camera photo. Before each test, AsyncTask
 * work is set to run inline and an EditActivity is opened on a small transparent PNG written to
 * the cache directory; after each test the executor is reset. Tests open panels by clicking the
 * editor's tool buttons, idle the main looper for one second after each step, and read results
 * from the editor's watermark list, whose first entry is the newest mark.
 */
package com.lordavia.watermark.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.AlbumAdapter;
import com.lordavia.watermark.adapter.StickerAdapter;
import com.lordavia.watermark.cache.StickerXmlParser;
import com.lordavia.watermark.component.fragments.AlbumsJobsTest;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.provider.StickerCategory;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.UriMark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {
    /**
     * Set again by openEditor before each test, so no test sees another test's marks.
     */
    private EditActivity editor;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static File png(File file) throws Exception {
        // A 40 by 30 fully transparent image is enough to stand as a photo or a gallery file.
        return EditorTestHelper.png(file, 40, 30, Color.TRANSPARENT);
    }

    @Before
    public void openEditor() throws Exception {
        // Inline execution lets the editor's background loading finish during setup and the idle
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
        // The editor takes its photo as a file URI string in the data extra.
        editor = Robolectric.buildActivity(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditActivity.class).putExtra("data", Uri.fromFile(photo).toString())).setup().get();
        idle();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /** The canvas lists its marks newest first. */
    private String newestMarkUri() {
        // Assumes the newest mark is a UriMark; any other mark type throws ClassCastException.
        return ((UriMark) editor.getWatermarks().get(0)).getUri();
    }

    /** Opens the sticker panel on the given tab; returns that tab's label and its grid. */
    private RecyclerView openStickers(int tab, TextView[] label) {
        editor.findViewById(R.id.tool_sticker).performClick();
        idle();
        Fragment picker = editor.findFragment("StickerPickerFragment");
        TabLayout tabs = picker.getView().findViewById(R.id.sliding_tabs);
        tabs.getTabAt(tab).select();
        idle();
        // The label goes out through the one-slot array because the method already returns the
        // grid.
        label[0] = tabs.getTabAt(tab).getCustomView().findViewById(R.id.name);
        for (Fragment page : picker.getChildFragmentManager().getFragments()) {
            // The page currently shown in the tabs is the child fragment whose user-visible hint
            // is set; null is returned if none is.
            if (page.getUserVisibleHint()) {
                return (RecyclerView) page.getView();
            }
        }
        return null;
    }

    private void tap(RecyclerView grid, int position) {
        // Finds only rows that are laid out; a position off screen gives a null holder and a
        // NullPointerException.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void stickersFromTwoCategoriesLandOnTheCanvasAndShowUnderRecent() {
        TextView[] label = new TextView[1];
        // While nothing has been used yet there is no recent tab, so tab 0 is the basic category.
        tap(openStickers(0, label), 0);
        assertEquals("Basic", label[0].getText().toString());
        assertEquals("file:///android_asset/basic/circle.png", newestMarkUri());
        // "recent" now comes first, so the festival tab moved to index 2.
        tap(openStickers(2, label), 1);
        assertEquals("Festival", label[0].getText().toString());
        assertEquals("file:///android_asset/festival/heart.png", newestMarkUri());
        // a festival sticker (padding 1) can be recoloured
        assertEquals(View.VISIBLE, editor.findViewById(R.id.action_edit_color).getVisibility());
        // the same sticker again keeps one recent row
        tap(openStickers(2, label), 1);
        // One mark per tap: the circle, the heart and the heart again.
        assertEquals(3, editor.getWatermarks().size());

        StickerAdapter recent = (StickerAdapter) openStickers(0, label).getAdapter();
        assertEquals("Recent", label[0].getText().toString());
        // Three taps but two rows: using the heart again moves it to the front instead of adding a
        // second row, so newest comes first.
        assertEquals(2, recent.getItemCount());
        assertEquals("file:///android_asset/festival/heart.png", recent.getItem(0).getPath());
        assertEquals("file:///android_asset/basic/circle.png", recent.getItem(1).getPath());
    }

    @Test
    public void parserGivesEachStickerItsCategoryLockAndPadding() throws Exception {
        // The sticker inside the unrelated element and the note element among the items must both
        // be skipped.
        String xml = "<list><other><sticker name=\"x\" version=\"1\"/></other>"
                + "<sticker name=\"pro\" thumbnail=\"t.png\" locked=\"true\" version=\"2\" padding=\"3\">"
                + "<item>a.png</item><note/><item>b.png</item></sticker></list>";
        List<StickerCategory> categories = new StickerXmlParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(1, categories.size());
        StickerCategory pro = categories.get(0);
        assertEquals("file:///android_asset/pro/t.png", pro.getName());
        // The order is taken from the version attribute.
        assertEquals(2, pro.getOrder());
        assertEquals(2, pro.getResources().size());
        StickerResource b = pro.getResources().get(1);
        assertEquals("file:///android_asset/pro/b.png", b.getPath());
        // The locked flag and the padding come from the category and are copied onto every item in
        // it.
        assertTrue(b.isLocked());
        assertEquals(3, b.getPadding());
    }

    @Test
    public void galleryPhotoBecomesAMark() throws Exception {
        // Registers the shared test media provider under the MediaStore authority, so the editor's
        // media queries reach it.
        Robolectric.setupContentProvider(AlbumsJobsTest.Media.class, MediaStore.AUTHORITY);
        File photo = png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"));
        ContentValues values = new ContentValues();
        // Only the file's path and size are stored; the test expects the album named Camera, after
        // the folder the photo sits in.
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.SIZE, photo.length());
        editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        editor.findViewById(R.id.tool_photo).performClick();
        idle();
        RecyclerView albums = editor.findFragment("AlbumFragment").getView().findViewById(R.id.list);
        int row = 0;
        // Ad rows may come first.
        while (!"Camera".equals(((ResourceItem) ((AlbumAdapter) albums.getAdapter()).getItem(row)).getName())) {
            row++;
        }
        tap(albums, row);
        // Row 0 of the album's photo grid is the only photo inserted above.
        tap((RecyclerView) editor.findFragment("PhotoFragment").getView().findViewById(R.id.list), 0);
        assertEquals("file://" + photo.getPath(), newestMarkUri());
        // The album pages close once the photo is on the canvas.
        assertNull(editor.findFragment("AlbumFragment"));
    }

    @Test
    public void cameraPhotoBecomesAMark() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // A resolve info for the capture intent gives the editor a camera app to find; without it
        // the intent resolves to nothing.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The count is taken before the click, so the check below proves exactly one mark was
        // added.
        int marks = editor.getWatermarks().size();

        editor.findViewById(R.id.tool_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        // 3 is the request code the editor must use for its camera capture.
        assertEquals(3, capture.requestCode);
        // The camera app writes its photo where the editor asked.
        png(new File(editor.photoPath));
        // The result carries no data intent, so the editor must read the photo from its own
        // photoPath.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(marks + 1, editor.getWatermarks().size());
        assertEquals("file://" + editor.photoPath, newestMarkUri());
    }
}
