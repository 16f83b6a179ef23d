/*
 * Shows the images of one album folder in a four-column grid and lets the user pick one or, in the
 * "WaterMark" album, delete several. initViews reads the album name, path and request type stored
 * by newInstance, sets up the grid and starts LoadPhotosTask, whose background queryPhotos result
 * reaches showPhotos on the main thread. In request type 1 a null footer item is appended and
 * spans the whole row, so code that counts or indexes photos must allow for it. The manage, ok and
 * cancel buttons switch the adapter into and out of selection mode, and a confirmed deletion runs
 * DeletePhotosTask, deletePhotos and onPhotosDeleted in that order.
 */
package com.lordavia.watermark.component.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.listener.OnItemClickListener;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.PhotoSelectAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.ResourceBase;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.provider.ThumbResource;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.lordavia.watermark.widget.GridSpacingDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class AlbumPhotosFragment extends BaseWatermarkFragment implements View.OnClickListener, PhotoSource {

    private RecyclerView recyclerView;
    private PhotoSelectAdapter adapter;
    private GridLayoutManager layoutManager = null;
    /**
     * Display name from the arguments; only the exact value "WaterMark" turns on deleting and the
     * photo pager.
     */
    private String albumName = null;
    /**
     * Read from the arguments in initViews: 1 adds the footer item and opens a tapped photo for
     * editing or paging, 2 hands it to the editor as the watermark image, and any other value
     * makes taps do nothing outside selection mode.
     */
    private int requestType;
    private View manageButton;
    private View okButton;
    private View cancelButton;
    /**
     * The delete and load tasks use the app context, because getContext() is null once the user
     * has left the screen.
     */
    private Context appContext;

    /**
     * Only the album's name and path and the request type are stored, so the fragment can be
     * rebuilt from its arguments; initViews and queryPhotos read these same keys.
     */
    public static final Fragment newInstance(ResourceItem album, int requestType) {
        Fragment fragment = new AlbumPhotosFragment();
        Bundle args = new Bundle();
        args.putString("_name", album.getName());
        args.putString("album_path", album.getPath());
        args.putInt("request_type", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread after loading. A null list means the task lost its fragment, and a
     * detached fragment has no screen to update, so both are ignored. The items replace the
     * adapter's contents, and for request type 1 a null item is added last as the footer that the
     * span lookup widens to four columns.
     */
    private void showPhotos(List<ThumbResource> photos) {
        if (!isAdded())
            return;
        if (photos == null)
            return;
        adapter.setItems(photos);
        if (requestType == 1) {
            adapter.addItem(null);
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isWaterMarkAlbum() {
        return "WaterMark".equals(albumName);
    }

    private void startDelete() {
        TaskUtils.executeTask(new DeletePhotosTask(this));
    }

    /**
     * Runs on the main thread once the files are gone: drops the selected items from the grid,
     * reuses the cancel handler to leave selection mode and restore the buttons, then sends the
     * app's broadcast action.
     */
    private void onPhotosDeleted() {
        if (!isAdded())
            return;
        adapter.removeSelected();
        onClick(cancelButton);
        getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.photomarked"));
    }

    private void deletePhotos() {
        List<ResourceBase> selected = adapter.getSelectedItems();

        for (ResourceBase s : selected) {
            appContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(s.getResourceId())});
            appContext.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails._ID + "=?", new String[]{Long.toString(s.getResourceId())});
            new File(URI.create(s.getName())).delete();
        }
    }

    /**
     * Holds the fragment only weakly, so a pending delete does not keep a closed screen in memory;
     * if the fragment has been collected nothing is deleted and nothing is shown afterwards.
     */
    private static class DeletePhotosTask extends AsyncTask<String, Object, Boolean> {
        WeakReference<AlbumPhotosFragment> owner;

        DeletePhotosTask(AlbumPhotosFragment fragment) {
            this.owner = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onPostDelete(aBoolean);
        }

        protected Boolean deleteInBackground(String... params) {
            if (owner == null || owner.get() == null)
                return false;
            owner.get().deletePhotos();
            return true;
        }

        protected void onPostDelete(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (owner == null)
                return;
            if (owner.get() == null)
                return;

            owner.get().onPhotosDeleted();
        }
    }

    private void loadPhotos() {
        TaskUtils.executeTask(new LoadPhotosTask(this));
    }

    /**
     * Same weak-reference pattern as DeletePhotosTask: a collected fragment yields null, which
     * showPhotos ignores.
     */
    private static class LoadPhotosTask extends AsyncTask<Object, Object, List<ThumbResource>> {
        WeakReference<AlbumPhotosFragment> owner;

        LoadPhotosTask(AlbumPhotosFragment fragment) {
            this.owner = new WeakReference<>(fragment);
        }

        @Override
        protected List<ThumbResource> doInBackground(Object[] params) {
            return queryInBackground(params);
        }

        @Override
        protected void onPostExecute(List<ThumbResource> resourceItems) {
            onPostQuery(resourceItems);
        }

        protected List<ThumbResource> queryInBackground(Object[] params) {
            if (owner == null || owner.get() == null)
                return null;
            return owner.get().queryPhotos();
        }

        protected void onPostQuery(List<ThumbResource> items) {
            super.onPostExecute(items);

            if (owner == null)
                return;
            if (owner.get() == null)
                return;

            owner.get().showPhotos(items);
        }
    }

    private List<ThumbResource> queryPhotos() {
        String path = getArguments().getString("album_path");
        List<ThumbResource> resourceItems = new ArrayList<>();
        if (path == null)
            return resourceItems;
        int length = path.length();
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.SIZE}, MediaStore.Images.ImageColumns.DATA + " like ?", new String[]{path + "%"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
            // The query may return null, so the loop tests the cursor before moving; the finally
            // block closes it even when reading a row throws.
            while (cursor != null && cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                // length + 1 skips the separator after the folder. With path "/sdcard/DCIM" (12
                // chars), "/sdcard/DCIM/a.jpg" gives "a.jpg" and is kept. "/sdcard/DCIM/sub/b.jpg"
                // gives "sub/b.jpg", and "/sdcard/DCIM2/x.jpg" gives "/x.jpg". Both contain "/"
                // and are skipped. "/sdcard/DCIM2.jpg" has no separator after the folder and is
                // skipped too.
                String relativePath = imagePath.substring(length + 1);
                // skip photos in sub folders of the album
                if (relativePath.contains("/") || imagePath.charAt(length) != '/')
                    continue;
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                ThumbResource item = new ThumbResource();
                item.setResourceId(id);
                item.setName("file://" + imagePath);
                // The file size is stored in the timestamp field. Readers of these items must expect
                // that mapping.
                item.setOrientation(orientation);
                item.setTimestamp(size);
                resourceItems.add(item);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return resourceItems;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must be set before loadPhotos at the end, because queryPhotos reads appContext on the
        // background thread.
        appContext = getContext().getApplicationContext();
        albumName = getArguments().getString("_name");
        ((TextView) findView(R.id.action_title)).setText(albumName);
        ((TextView) findView(R.id.action_sub_title)).setText(R.string.choose_photo);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        manageButton = findView(R.id.btn_manage);
        okButton = findView(R.id.btn_ok);
        cancelButton = findView(R.id.btn_cancel);

        manageButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        requestType = getArguments().getInt("request_type");
        recyclerView = findView(R.id.list);
        int spacing = DisplayUtils.dpToPx(getContext(), 3.0F);
        // Passed to the adapter as a quarter of the screen width, matching the four grid columns.
        int width = DisplayUtils.getScreenWidth() / 4;

        layoutManager = new GridLayoutManager(getContext(), 4);
        if (requestType == 1) {
            // Only request type 1 has the footer, so only then does the last position take all
            // four spans; with 10 photos plus the footer, position 10 spans 4 and positions 0 to 9
            // span 1 each.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == adapter.getItemCount() - 1 ? 4 : 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoSelectAdapter(getContext(), width);
        recyclerView.setAdapter(adapter);
        // Edge spacing uses integer division: if the 3dp gap comes to 6 pixels, the edges get 2
        // pixels.
        recyclerView.addItemDecoration(GridSpacingDecoration.builder().setSpacing(spacing).setEdgeSpacing(spacing / 3).setIncludeEdge(false).build());

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In selection mode a tap only flips that cell's selected state; editing, paging
                // or choosing a watermark happens only outside it.
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(position);
                    adapter.notifyItemChanged(position);
                } else {
                    if (getCallback() != null) {
                        ThumbResource item = adapter.getItem(position);
                        // The footer item is null, so tapping it does nothing.
                        if (item == null)
                            return;
                        if (requestType == 2) {
                            getEditorCallback().setWatermarkPhoto(item.getName());
                        } else if (requestType == 1) {
                            if (isWaterMarkAlbum()) {
                                // The pager must not count the footer: 10 photos plus the footer
                                // give 11 items, so 10 is passed. The tapped position serves as
                                // the start page, which lines up with the photo order because the
                                // footer is last.
                                int photoCount = adapter.getItemCount();
                                if (photoCount > 0 && adapter.getItem(photoCount - 1) == null)
                                    photoCount--;
                                getCallback().showPhotoPager(photoCount, position);
                            } else {
                                getCallback().editPhoto(item.getName());
                            }
                        }
                    }
                }
            }
        });

        manageButton.setVisibility(isWaterMarkAlbum() ? View.VISIBLE : View.GONE);
        loadPhotos();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "照片选择");
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    public String getPhotoPath(int index) {
        if (index < adapter.getItemCount() && index >= 0) {
            return adapter.getItem(index) != null ? ((ThumbResource) adapter.getItem(index)).getName() : null;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photos;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_manage) {
            adapter.setSelectionMode(true);
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_ok) {
            // With nothing selected the ok button does nothing; otherwise deletion starts only
            // after the user confirms the dialog.
            if (adapter.getSelectedCount() <= 0)
                return;
            new AlertDialog.Builder(getContext()).setMessage(R.string.confirm_to_delete_edit_photo).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDelete();
                }
            }).show();
        } else if (v.getId() == R.id.btn_cancel) {
            // Also reached from onPhotosDeleted to leave selection mode; notifyDataSetChanged
            // redraws every cell for the new mode.
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the cache of the shared Picasso instance when the screen is destroyed.
        PicassoTools.clearCache(Picasso.with(getContext()));
        super.onDestroy();
    }
}
