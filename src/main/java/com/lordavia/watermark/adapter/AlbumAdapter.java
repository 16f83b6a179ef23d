/*
 * Turns ResourceItem entries into album rows, native ad slots or a footer. getViewType gives type
 * 2 for a null item, 1 for a selected item and 0 otherwise, and onCreateHolder maps each type to a
 * footer, ad or album holder. onBindHolder then fills the row: it hands ad slots to the feed ad
 * set on the base class, and for album rows it sets the title, an optional count subtitle, the
 * thumbnail with a PNG badge, and the title colour.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.ItemBase;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.provider.ThumbResource;
import com.lordavia.watermark.util.StringUtils;
import com.squareup.picasso.Picasso;

public class AlbumAdapter extends AdBaseAdapter {
    private Context context;
    private int thumbnailSize = 0;
    private Picasso picasso;
    public AlbumAdapter(Context context) {
        this.context = context;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        picasso = Picasso.with(context);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_album, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        // Type 1 is the ad slot, type 0 an album row, and anything else gets a plain holder with
        // nothing bound.
        if(viewType == 1){
            return new AdViewHolder(view);
        }else if(viewType == 0){
            return new AlbumViewHolder(view);
        }else {
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        // A null item is the footer row (type 2 in getViewType), which has no data to bind.
        ResourceItem item = (ResourceItem) getItem(position);
        if(item == null) {
            return;
        }
        // A selected item marks an ad slot, so its row is handed to the feed ad instead of
        // album data.
        if(item.getSelected() && getFeedAd()!= null){
            getFeedAd().bindAd(((AdViewHolder) holder).adContainer, position);
            return;
        }

        AlbumViewHolder icon = (AlbumViewHolder) holder;
        icon.title.setText(item.getName());

        String subtitle = "";
        // The subtitle appears only for a positive size on an item not named "0"; for example, a
        // size of 12 gives the formatted count, while a size of 0 leaves it empty.
        if (item.getSize() > 0 && !"0".equals(item.getName())) {
            subtitle = StringUtils.formatNumber(item.getSize());
        }
        ThumbResource thumbnail = item.getThumbnail();
        if(thumbnail == null) {
            icon.thumbnail.setImageResource(R.drawable.photo_blank);
            icon.pngBadge.setVisibility(View.GONE);
        } else {
            // Extension including the dot, e.g. "a.PNG" gives ".PNG"; compared case-insensitively
            // below. A name with no dot is kept whole, which matches no extension.
            String name = thumbnail.getName().substring(Math.max(0, thumbnail.getName().lastIndexOf(".")));
            // A name containing "instagram" is never treated as a PNG, so it gets no badge and no
            // direct load.
            boolean thumbIsPng = name.equalsIgnoreCase(".png") && !thumbnail.getName().contains("instagram");
            boolean thumbIsGif = name.equalsIgnoreCase(".gif");
            String source = thumbnail.getThumbUri();
            // Small PNG and GIF files are loaded directly instead of through the thumbnail
            if(thumbIsPng || thumbIsGif) {
                // Only timestamps from 1 to 409599 (100 * 4096 = 409600 is excluded) switch the
                // source to the file name; all others keep the thumbnail URI.
                if(thumbnail.getTimestamp() > 0 && thumbnail.getTimestamp() < 100 * 4096) {
                    source = thumbnail.getName();
                }
            }

            // Only PNGs get the badge; GIFs load the same way but show no badge.
            icon.pngBadge.setVisibility(thumbIsPng?View.VISIBLE : View.GONE);
            // fit() waits until the ImageView has been measured, and a failed load falls back to
            // the blank photo drawable.
            picasso.load(source)
                    .fit().error(R.drawable.photo_blank).centerCrop().into(icon.thumbnail);
        }
        icon.subtitle.setText(subtitle);
        // Hiding the empty subtitle keeps an album without a count from showing a blank line.
        icon.subtitle.setVisibility(!TextUtils.isEmpty(subtitle) ? View.VISIBLE : View.GONE);

        // The colour is set on every bind because rows are recycled; otherwise a reused row could
        // keep the accent colour.
        int textColor = R.color.text_secondary_dark;
        if("WaterMark".equals(item.getName()) ) {
            textColor = R.color.colorAccent;
        }
        icon.title.setTextColor(ContextCompat.getColor(context, textColor));
    }

    @Override
    public int getViewType(int position) {
        ItemBase item = (ItemBase) getItem(position);
        if(item == null)return 2;
        return item.getSelected() ? 1 : 0;
    }

    /**
     * Finds the thumbnail, title, subtitle and PNG badge views once per holder.
     */
    private final class AlbumViewHolder extends BaseViewHolder {
        ImageView thumbnail = (ImageView) findView(R.id.thumbnail);
        TextView title = (TextView) findView(R.id.title);
        TextView subtitle = (TextView) findView(R.id.subtitle);
        View pngBadge = findView(R.id.tv_png);

        AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}
