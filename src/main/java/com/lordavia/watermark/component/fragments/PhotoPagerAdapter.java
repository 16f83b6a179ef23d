/*
 * Pages through a fixed number of photos, asking a PhotoSource for each page's path and loading it
 * with Picasso. Paths are remembered per position, so getPath returns the path a page was built
 * with, which PhotoPagerFragment uses for sharing and editing.
 */
package com.lordavia.watermark.component.fragments;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.watermark.R;
import com.squareup.picasso.Picasso;

public class PhotoPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private int count;
    private PhotoSource source;
    private SparseArray<String> pathCache = new SparseArray<>();

    public PhotoPagerAdapter(Context context, int count, PhotoSource source) {
        this.inflater = LayoutInflater.from(context);
        this.count = count;
        this.source = source;
    }

    /**
     * Returns only cached paths: a position whose page has not been instantiated, or whose source
     * gave null, returns null.
     */
    public String getPath(int position) {
        return pathCache.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the cached path stays, so a page rebuilt later does not ask
        // the source again.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_photo_preview, container, false);
        ImageView photoView = (ImageView) itemView.findViewById(R.id.photo);
        // Caching makes getPath return the same path that was loaded. A null result is stored as
        // null, so the source is asked again next time. Without a source the path is null.
        String path = pathCache.get(position);
        if (path == null) {
            path = source != null ? source.getPhotoPath(position) : null;
            pathCache.put(position, path);
        }
        // An empty or null path leaves the page's image blank instead of calling Picasso.
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(itemView.getContext()).load(Uri.parse(path)).fit().centerInside().into(photoView);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
