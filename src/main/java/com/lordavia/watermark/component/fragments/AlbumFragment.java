/*
 * Shows the device's photo folders as a selectable list, with ad placeholder rows and an optional
 * Instagram entry at the top. reloadAlbums starts LoadAlbumTask, which runs loadAlbums off the
 * main thread to group MediaStore images by folder. The task then hands the list to showAlbums on
 * the main thread through a weak reference to the fragment. showAlbums fills the shared adapter
 * and inserts the ad rows, and the click listener passes any other row to the callback along with
 * the requestType from the fragment's arguments. A broadcast receiver registered in initViews
 * reloads the list or refreshes the Instagram thumbnail, and onDestroy releases the feed ad and
 * unregisters it.
 */
package com.lordavia.watermark.component.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.NativeAdSurface;
import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.base.BaseFragment;
import com.lordavia.core.config.AppConfig;
import com.lordavia.remote.RemoteConfig;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.AlbumAdapter;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.provider.ThumbResource;
import com.lordavia.watermark.util.AppLogger;
import com.lordavia.watermark.util.PermissionUtils;
import com.lordavia.watermark.util.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相册
 */
public class AlbumFragment extends BaseFragment {
    /**
     * Kept so showAlbums can attach the feed ad to the list; set in initViews.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by the receiver, the click listener, showAlbums and onDestroy; it is created in
     * initViews, so all of those paths rely on initViews having run first.
     */
    private AlbumAdapter adapter;
    /**
     * Read from the "request_type" argument set by newInstance and passed unchanged with every
     * selected album.
     */
    private int requestType;

    /**
     * Registered in initViews and unregistered in onDestroy. It listens for two app broadcasts:
     * one reloads the albums, the other updates the Instagram entry.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached; returning here keeps
            // reloadAlbums and adapter updates from running without a host.
            if (!isAdded()) {
                return;
            }
            if ("com.lordavia.photo.watermark.action.photomarked".equals(intent.getAction())) {
                reloadAlbums();
            } else if ("com.lordavia.photo.watermark.action.userchanged".equals(intent.getAction()) && adapter.getItemCount()>0) {
                ResourceItem item = adapter.getItem(0);
                if (item != null && "Instagram".equals(item.getDescription())) {
                    // A missing extras bundle or url extra falls back to the bundled asset image,
                    // the same default that createInstagramItem uses.
                    String url = intent.getExtras() == null ? null :
                            intent.getExtras().getString("com.lordavia.photo.watermark.intent.extra.url", null);
                    if (url == null) {
                        url = "file:///android_asset/ic_instagram.png";
                    }
                    // The Instagram thumbnail returns its name as its thumb URI, so changing the
                    // name changes the image shown after notifyItemChanged(0).
                    item.getThumbnail().setName(url);
                    adapter.notifyItemChanged(0);
                }
            }
        }
    };

    /**
     * Static, and holding the fragment only through a weak reference, so a pending load does not
     * keep a destroyed fragment alive; each step drops its work once the fragment has been
     * collected.
     */
    private static class LoadAlbumTask extends AsyncTask<Void, Void, List<ResourceItem>> {
        WeakReference<AlbumFragment> fragmentRef;

        LoadAlbumTask(AlbumFragment fragment) {
            this.fragmentRef = new WeakReference<AlbumFragment>(fragment);
        }


        /**
         * Runs on the background thread through doInBackground; it returns null when the fragment
         * is gone, and showAlbums ignores null.
         */
        protected List<ResourceItem> loadInBackground(Void... params) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return null;
            }


            return fragmentRef.get().loadAlbums();
        }

        @Override
        protected List<ResourceItem> doInBackground(Void... params) {
            return loadInBackground(params);
        }


        /**
         * Runs on the main thread through onPostExecute, so showAlbums can touch the adapter and
         * the views.
         */
        protected void deliverResult(List<ResourceItem> data) {
            super.onPostExecute(data);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().showAlbums(data);
        }

        @Override
        protected void onPostExecute(List<ResourceItem> data) {
            deliverResult(data);
        }
    }

    /**
     * Fills the list, then inserts ad placeholder rows. By default there is one slot at position
     * 0. On QQ there is one slot per getListAdInterval() albums.
     */
    private void showAlbums(List<ResourceItem> data) {
        // Covers both a detached fragment and a load that returned null because the context or the
        // fragment was gone.
        if (!isAdded() || data == null) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adapter.setItems(data);
        // Default slot list: a single ad row at the top, used for every provider except QQ.
        int[] positions = new int[]{0};
        NativeFeedAd feedAd;
        if (AppConfig.getInstance().isFacebook()) {
            String key = adManager.getAdParams("facebook").getSlotId("item_list");
            feedAd = adManager.createNativeAd("facebook", getActivity(), key);
        } else if (AppConfig.getInstance().isXiaomi()) {
            String key = adManager.getAdParams("xiaomi").getSlotId("item_list");
            feedAd = adManager.createNativeAd("xiaomi", getActivity(), key);
        } else if (AppConfig.getInstance().isQq()) {
            // Example: 10 albums with an interval of 4 give ceil(10 / 4) = ceil(2.5) = 3 slots.
            int count = (int) Math.ceil((float) adapter.getItemCount() / adManager.getListAdInterval()); //要显示的总数量
            positions = new int[count];
            for (int i = 0; i < positions.length; i++) {
                // Each ad inserted earlier shifts the later rows down by one, so slot i is
                // interval*i + i. With interval 4 the slots are 0, 5 and 10, leaving 4 albums
                // between ads.
                positions[i] = adManager.getListAdInterval() * i + i; //每插入一个广告, 后面的位置后移一位
            }
            String key = adManager.getAdParams("qq").getItemListId();
            feedAd = adManager.createNative("qq", getActivity(), key);
        } else {
            String key = adManager.getDefaultParams().getItemListId();
            feedAd = adManager.createDefaultFeedAd(getActivity(), key);
        }
        // Placeholders are added only when ads are enabled and the interval is non-zero; otherwise
        // the feed ad is still set on the adapter but never attached.
        boolean insertItem = adManager.isEnabled() && adManager.getListAdInterval() != 0;
        if (insertItem) {
            // The bound is read again after each insert, since the list grows. With 10 albums and
            // slots 0, 5 and 10, the count goes 11, 12, 13, so all three rows fit; a slot past the
            // end stops the loop.
            for (int i = 0, value; i < positions.length && (value = positions[i]) < adapter.getItemCount(); i++) {
                ResourceItem item = new ResourceItem();
                // Labels are numbered from 1, in insertion order.
                item.setLabel("_AD_" + (i + 1));
                // Marked selected so the click listener in initViews ignores ad rows.
                item.setSelected(true);
                adapter.addItem(value, item);
            }
        }
        adapter.setFeedAd(feedAd);
        adapter.setHeader(null);
        adapter.notifyDataSetChanged();
        // The listener and container are set only after notifyDataSetChanged, so the placeholder
        // rows already exist when the ad attaches; failures are only logged, and the album list
        // stays usable.
        if (insertItem) {
            try {
                feedAd.setAdPosition("item_list");
                feedAd.setListener(new NativeAdSurface.NativeAdListener() {
                    @Override
                    public void onAdChanged(int state) {
                        if (state == -1) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Passes the number of planned slots, which can be larger than the number of rows
                // actually inserted when the loop stopped at the end of the list.
                feedAd.attachContainer(recyclerView, positions.length);
            } catch (Exception e) {
                AppLogger.error("AlbumFragment", e.getMessage());
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    /**
     * The request type goes into the arguments so it survives fragment recreation; initViews reads
     * it back.
     */
    public static final Fragment newInstance(int requestType) {
        Bundle args = new Bundle();
        args.putInt("request_type", requestType);
        Fragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a fresh load on each call; called from initViews once storage permission is granted,
     * and from the photomarked broadcast.
     */
    public void reloadAlbums() {
        TaskUtils.executeTask(new LoadAlbumTask(this));
    }

    /**
     * 集成的Instagram相册
     */
    private ResourceItem createInstagramItem() {
        ResourceItem item = new ResourceItem();
        item.setName(getString(R.string.instagram_photos));
        item.setDescription("Instagram");
        // getThumbUri returns the name, so the URL set below, or a later one set by the receiver,
        // is the image source.
        ThumbResource thumbnail = new ThumbResource() {
            @Override
            public String getThumbUri() {
                return getName();
            }
        };
        // Uses the remote image when RemoteConfig has one, otherwise the bundled asset.
        String imageUrl = RemoteConfig.getInstance().getImageUrl();
        if (imageUrl == null) {
            imageUrl = "file:///android_asset/ic_instagram.png";
        }
        thumbnail.setName(imageUrl);
        item.setThumbnail(thumbnail);
        // Size 0 sets it apart from folder albums, which start at 1 here.
        item.setSize(0);
        return item;
    }

    /**
     * Called on the background thread by LoadAlbumTask. Returns null when there is no context;
     * otherwise it returns one item per image folder, ordered by each folder's newest image.
     */
    private List<ResourceItem> loadAlbums() {


        Context context = getContext();
        if (context == null) {
            return null;
        }

        // Keyed by folder path. Insertion order is kept, so folders appear in the order their
        // newest image was first seen.
        Map<String, ResourceItem> albumList = new LinkedHashMap<>();

        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.ImageColumns.SIZE
            };

            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");

            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));

                // Example: "/sdcard/DCIM/Camera/a.jpg" gives the folder path "/sdcard/DCIM/Camera"
                // and the name "Camera". A path with no slash, or one ending in a slash, is
                // skipped and counted in no folder.
                int posSeparator = path.lastIndexOf("/");
                if ((posSeparator >= 0) && (posSeparator < (path.length() - 1))) {
                    String dirPath = path.substring(0, posSeparator);
                    if (!albumList.containsKey(dirPath)) {
                        posSeparator = dirPath.lastIndexOf("/");
                        if ((posSeparator >= 0) && (posSeparator < (path.length() - 1))) {
                            String dirName = dirPath.substring(posSeparator + 1);

                            ResourceItem album = new ResourceItem();
                            ThumbResource thumbnail = new ThumbResource();
                            thumbnail.setResourceId(id);
                            thumbnail.setName("file://" + path);
                            thumbnail.setOrientation(orientation);
                            // The image's SIZE column value is stored through setTimestamp.
                            thumbnail.setTimestamp(size);
                            album.setName(dirName);
                            album.setPath(dirPath);
                            album.setThumbnail(thumbnail);
                            // Counts the images in the folder; each later image from the same
                            // folder only increments this count.
                            album.setSize(1);

                            albumList.put(dirPath, album);
                        }
                    } else {
                        ResourceItem album = albumList.get(dirPath);
                        album.setSize(album.getSize() + 1);
                    }
                }
            }
        } finally {
            // Closed in finally, so a failing query or column lookup still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        List<ResourceItem> data = new ArrayList<>();
        for (ResourceItem item : albumList.values()) {
            if(item.getSize() > 0) {
                data.add(item);
            }
        }
        // The Instagram entry is placed first, ahead of all folders.
        if (AppConfig.getInstance().isExtraEnabled()){
            ResourceItem instagramItem = createInstagramItem();
            data.add(0, instagramItem);
        }
        albumList.clear();
        return data;
    }

    @Nullable
    @Override
    protected void initViews(final Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.system_album);
        ((TextView) findView(R.id.action_sub_title)).setText(R.string.choose_photo);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        Bundle args = getArguments();
        // Relies on the arguments set by newInstance.
        requestType = args.getInt("request_type");

        recyclerView = findView(R.id.list);

        adapter = new AlbumAdapter(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ResourceItem item = adapter.getItem(position);
                // Ad placeholder rows are marked selected in showAlbums, so they never reach the
                // callback.
                if (getCallback() != null && !item.getSelected()) {
                    getCallback().onItemSelected(item, requestType);
                }
            }
        });

        boolean hasPermission = true;
        // Storage permission is checked from Jelly Bean up; below that it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!hasPermission) {
                // Requested with code 9; while the permission is missing, no load starts here.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
            }
        }
        if (hasPermission) {
            reloadAlbums();
        }
        IntentFilter filter = new IntentFilter("com.lordavia.photo.watermark.action.photomarked");
        filter.addAction("com.lordavia.photo.watermark.action.userchanged");
        // Registered on the context, which is why onDestroy unregisters it from the same context.
        getContext().registerReceiver(mediaReceiver, filter);
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "相册选择");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any entries added by the host, so this screen shows no menu items.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        // Releases the feed ad before the receiver registered in initViews is removed.
        if (adapter.getFeedAd() != null) {
            adapter.getFeedAd().close();
            adapter.getFeedAd().setListener(null);
        }
        getContext().unregisterReceiver(mediaReceiver);
        super.onDestroy();
    }
}
