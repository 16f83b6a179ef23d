/*
 * Robolectric tests drive the photo browser from end to end: MainActivity's album list, the photo
 * grid, the photo pager, the editor's saved-image preview and the storage-permission flow. Media
 * is an in-memory SQLite provider registered under the MediaStore authority, and it plays the
 * device's image table. setUp writes small JPEGs under external storage and inserts one row per
 * file, and the tests show each album named after its file's folder. setUp also resets Picasso,
 * reruns the application's setup and makes AsyncTask work run inline; one test swaps that for a
 * queue so it can choose when background work finishes. Screens are reached by clicking real
 * views, with idle() after each step so main-looper work runs before the asserts.
 */
package com.lordavia.watermark.component.fragments;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.AlbumAdapter;
import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.MainActivity;
import com.lordavia.watermark.provider.ResourceItem;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private MainActivity home;
    /**
     * Kept so tearDown can close the provider's database.
     */
    private Media media;

    /** The device's image table: MediaStore's columns that the app reads, in one SQLite table. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts empty and
            // nothing carries over between tests.
            db = SQLiteDatabase.create(null);
            // addPhoto fills _data, datetaken, _size and orientation; _id, being INTEGER PRIMARY
            // KEY, is assigned by SQLite on insert.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER,"
                    + " _size INTEGER, datetaken INTEGER, image_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored, so every MediaStore images uri under this authority reads this
            // one table, with no GROUP BY or HAVING.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new rowid, or -1 if the insert fails. The first photo inserted
            // against EXTERNAL_CONTENT_URI comes back as that uri with /1 appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Returns how many rows matched; the file on disk is not touched here.
            return db.delete("images", where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates change nothing and always report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due by then,
        // so posted and short delayed callbacks have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The taken value decides ordering: the tests expect a newer photo before an older one in a
     * grid, and the album with the newer photo first in the list.
     */
    private void addPhoto(String dir, String name, long taken) throws Exception {
        File file = new File(storage, dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real encoded file is written, so the file exists and SIZE below gets its actual
            // non-zero length.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        // Reaches Media only because setUp registers the provider under MediaStore.AUTHORITY
        // before the first call.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() throws Exception {
        // Picasso is one per process: its threads, requests and thumbnail handler outlive each
        // test, and a request that an earlier test left in flight could hold the same thumbnail
        // here. The application sets up a fresh one.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        // Needed because the field is not public; clearing it makes the next Picasso user build a
        // new instance.
        picasso.setAccessible(true);
        picasso.set(null, null);
        app.onCreate();
        // AsyncTask work now runs synchronously on the thread that executes it, so loads and
        // deletes finish within the click and the following idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creates the provider, calls its onCreate and registers it under the authority, so the
        // app's MediaStore queries land in this table.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Camera's newest photo (300) is newer than WaterMark's (200), which the first test relies
        // on for album order; inside Camera, a.jpg (300) comes before b.jpg (100).
        addPhoto("DCIM/Camera", "a.jpg", 300);
        addPhoto("DCIM/Camera", "b.jpg", 100);
        addPhoto("Pictures/WaterMark", "WaterMark_1.jpg", 200);
        addPhoto("Pictures/WaterMark", "WaterMark_2.jpg", 50);
    }

    @After
    public void tearDown() {
        // Closing the in-memory database drops every row, so the next test's fresh provider starts
        // from nothing.
        media.db.close();
    }

    private void openAlbums() {
        // setup() runs the activity through create, start and resume; whether albums then load
        // depends on the storage permission granted before this call.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_gallery).performClick();
        // Lets the fragment transaction and any posted load callbacks run before the list is read.
        idle();
    }

    private RecyclerView list(String tag) {
        return (RecyclerView) home.findFragment(tag).getView().findViewById(R.id.list);
    }

    private void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen or this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The album row of that folder; with ads on, ad rows sit between the albums. */
    private View album(String name) {
        // Positions are adapter positions, so a row slotted between albums shifts them and the
        // loop cannot assume album order equals index.
        RecyclerView list = list("AlbumFragment");
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ResourceItem item = adapter.getItem(i);
            // Items whose getSelected() is true are skipped even when the name matches.
            if (!item.getSelected() && name.equals(item.getName())) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Null when no row matches; the denied-permission test uses this to show nothing was
        // loaded.
        return null;
    }

    private String count(String album) {
        // The subtitle carries the album's photo count as text, e.g. "2" for Camera's two files.
        return ((TextView) album(album).findViewById(R.id.subtitle)).getText().toString();
    }

    private void open(String album) {
        album(album).performClick();
        idle();
    }

    @Test
    public void galleryPhotoOpensTheEditor() throws Exception {
        // Granted before the activity starts, so it loads albums instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's MediaStore thumbnail calls return this 4x4 bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        openAlbums();
        RecyclerView albums = list("AlbumFragment");
        // indexOfChild compares on-screen order: Camera, with the newest photo (300), sits above
        // WaterMark (200).
        assertTrue(albums.indexOfChild(album("Camera")) < albums.indexOfChild(album("WaterMark")));
        assertEquals("2", count("Camera"));
        assertEquals("2", count("WaterMark"));
        // Rows are bound again when an ad arrives, so the row is looked up on each round.
        Drawable thumbnail = null;
        // Picasso decodes on its own threads, so the test really sleeps and then idles to deliver
        // the result; 500 rounds of 20 ms allow about ten seconds. If nothing arrives, thumbnail
        // stays null and the next assert throws.
        for (int i = 0; i < 500 && thumbnail == null; i++) {
            Thread.sleep(20);
            idle();
            thumbnail = ((ImageView) album("Camera").findViewById(R.id.thumbnail)).getDrawable();
        }
        // PicassoDrawable is not a public class, so it is matched by simple name; it shows the
        // image came through Picasso.
        assertEquals("PicassoDrawable", thumbnail.getClass().getSimpleName());

        open("Camera");
        RecyclerView photos = list("PhotoFragment");
        assertEquals(4, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        // The grid holds one item more than the album's two photos.
        assertEquals(3, photos.getAdapter().getItemCount());
        // Position 1 is b.jpg, the older Camera photo (100 after 300).
        tap(photos, 1);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("file://" + storage + "/DCIM/Camera/b.jpg", edit.getStringExtra("data"));
    }

    @Test
    public void deniedStoragePermissionLeadsToSettings() {
        openAlbums();
        // Without the permission the activity asks for it with request code 9 and loads no albums.
        assertEquals(9, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(album("Camera"));
        // Pops whatever activity intent has been started so far, so the next read at the settings
        // step sees only the intent started by the dialog.
        shadowOf(home).getNextStartedActivity();

        // Plays the system's answer to request 9; a denial shows an AlertDialog whose positive
        // button opens this app's details screen.
        home.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The grant is recorded before the granted callback, so the reload it triggers can read
        // the media table.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Albums appear without reopening the screen.
        assertEquals("2", count("Camera"));
    }

    @Test
    public void ownPhotosOpenInThePagerToShareAndEdit() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAlbums();
        open("WaterMark");
        tap(list("PhotoFragment"), 1);
        Fragment pager = home.findFragment("PhotoPagerFragment");
        // The title is one-based: grid position 1 in a two-photo album reads "2 / 2", while the
        // pager index stays zero-based at 1.
        assertEquals("2 / 2", ((TextView) pager.getView().findViewById(R.id.action_title)).getText().toString());
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem());

        pager.getView().findViewById(R.id.action_share).performClick();
        // The share is started as a chooser, which carries the real send intent in EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lordavia.photo.watermark.xiaomi.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Pictures/WaterMark/WaterMark_2.jpg"));

        pager.getView().findViewById(R.id.btn_edit).performClick();
        idle();
        assertEquals("file://" + storage + "/Pictures/WaterMark/WaterMark_2.jpg",
                shadowOf(home).getNextStartedActivity().getStringExtra("data"));
        // Leaving for the editor also removes the pager fragment.
        assertNull(home.findFragment("PhotoPagerFragment"));
    }

    @Test
    public void managedDeleteRemovesOwnPhotosAndReloadsAlbums() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAlbums();
        open("WaterMark");
        Fragment photos = home.findFragment("PhotoFragment");
        // Manage mode makes a tap select instead of open; position 0 is WaterMark_1, the newer
        // WaterMark photo (200).
        photos.getView().findViewById(R.id.btn_manage).performClick();
        tap(list("PhotoFragment"), 0);
        // OK asks for confirmation in an AlertDialog, and the positive button starts the delete.
        photos.getView().findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(storage, "Pictures/WaterMark/WaterMark_1.jpg").exists());
        // One photo remains, plus the grid's extra item.
        assertEquals(2, list("PhotoFragment").getAdapter().getItemCount());
        // The album list behind the grid was reloaded, so WaterMark now reports one photo.
        assertEquals("1", count("WaterMark"));

        // Leaving the album while a delete or a load runs crashes nothing, and the delete is done.
        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks are now queued instead of run, so the delete stays pending while the grid is
        // left, reopened and left again, and that reopening queues its own load.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        photos.getView().findViewById(R.id.btn_manage).performClick();
        tap(list("PhotoFragment"), 0);
        photos.getView().findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.onBackPressed();
        open("WaterMark");
        Fragment again = home.findFragment("PhotoFragment");
        home.onBackPressed();
        idle();
        // Runs the queued tasks in order, including any that running tasks queue, until the queue
        // is empty.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        idle();
        // The reopened grid is gone before its load finishes; the test passes only if running that
        // work afterwards throws nothing.
        assertFalse(again.isAdded());
        // The delete queued before leaving still removed the file.
        assertFalse(new File(storage, "Pictures/WaterMark/WaterMark_2.jpg").exists());
    }

    @Test
    public void savedImagePreviewShares() {
        File saved = new File(storage, "Pictures/WaterMark/WaterMark_1.jpg");
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("data", "file://" + saved)).setup().get();
        editor.onImageSaved(saved.getPath());
        idle();
        Fragment preview = editor.findFragment("ImagePreviewFragment");
        // The preview shows the image in a zoomable ImageViewTouch.
        assertTrue(preview.getView().findViewById(R.id.photo) instanceof ImageViewTouch);
        preview.getView().findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The preview shares the saved file itself.
        assertTrue(stream.getPath().endsWith("/Pictures/WaterMark/WaterMark_1.jpg"));
    }

    @Test
    public void photoNamedWithoutExtensionShowsItsAlbum() throws Exception {
        // A file with no extension, in its own folder, with the newest taken time (400).
        addPhoto("DCIM/Screens", "shot", 400);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAlbums();
        // The folder still shows as an album with its one photo.
        assertEquals("1", count("Screens"));
    }
}
