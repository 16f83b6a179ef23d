/*
 * Binds photo grid cells. Each bind sizes the thumbnail to the cell, loads the image with Picasso
 * and shows or hides a PNG badge. It then hands the holder to the subclass's onBindPhotoHolder.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.PhotoViewHolder;
import com.lordavia.watermark.provider.ResourceBase;
import com.lordavia.watermark.provider.ThumbResource;
import com.squareup.picasso.Picasso;

/**
 * Photo grid cells of itemWidth x itemHeight px. A photo with a media id loads through its
 * thumb:// uri, any other (e.g. a saved signature, id 0) through its name.
 */
public abstract class BasePhotoAdapter extends BaseChildClickAdapter {
    protected int itemWidth;
    protected int itemHeight;
    private Picasso picasso;

    /**
     * @param cellWidth the cell width in px
     */
    public BasePhotoAdapter(Context context, int cellWidth) {
        // Both sides take cellWidth, so cells are square unless a subclass changes them.
        itemWidth = cellWidth;
        itemHeight = cellWidth;
        picasso = Picasso.with(context);
    }

    protected abstract void onBindPhotoHolder(PhotoViewHolder holder, int position);

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        Object item = getItem(position);
        // Rows whose holder or item is of another type are left untouched, so other view types can
        // share the list.
        if (!(holder instanceof PhotoViewHolder) || !(item instanceof ResourceBase)) {
            return;
        }
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        ResourceBase photo = (ResourceBase) item;
        // Setting the size before loading gives fit() a known target to scale and crop to.
        ViewGroup.LayoutParams params = photoHolder.thumbnail.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        photoHolder.thumbnail.setLayoutParams(params);

        String name = photo.getName();
        String source = photo.getResourceId() > 0 && photo instanceof ThumbResource
                ? ((ThumbResource) photo).getThumbUri() : name;
        // A failed load shows photo_blank instead of the photo.
        picasso.load(source).fit().centerCrop().error(R.drawable.photo_blank).into(photoHolder.thumbnail);
        if (photoHolder.pngBadge != null) {
            // The check ignores case and null: "A.PNG" shows the badge, and a null name hides it.
            boolean isPng = name != null && name.toLowerCase().endsWith(".png");
            photoHolder.pngBadge.setVisibility(isPng ? View.VISIBLE : View.GONE);
        }
        // Called last, so whatever the subclass sets overrides the defaults applied above.
        onBindPhotoHolder(photoHolder, position);
    }
}
