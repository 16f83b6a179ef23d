/*
 * Shows StickerResource images in square cells of a given size. Images are loaded with Picasso at
 * a decode size capped at 160 and centred inside the cell. Locked stickers are dimmed and show an
 * unlock badge. The three-argument constructor can turn off Picasso's fade-in, for example for
 * lists that rebind often.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.StickerResource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class StickerAdapter extends BaseRecyclerAdapter {
    protected int size = 0;
    /**
     * The decode size: the cell size, capped at 160.
     */
    private int maxSize = 0;
    protected boolean fadeIn = true;
    protected Picasso picasso;
    public StickerAdapter(Context context, int size) {
        this.size = size;
        picasso = Picasso.with(context);

        // For example, a cell of 200 decodes at 160, while a cell of 120 decodes at 120.
        maxSize = this.size <= 160 ? this.size : 160;
    }

    public StickerAdapter(Context context, int size, boolean fadeIn) {
        this(context, size);
        this.fadeIn = fadeIn;
        picasso = Picasso.with(context);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_photo_sticker};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        StickerViewHolder icon = (StickerViewHolder) holder;
        StickerResource item = (StickerResource) getItem(position);

        String imagePath = item.getImagePath();
        // Any positive padding value gives the same fixed 20 px inset; a recycled row loses it.
        if(item.getPadding() > 0) {
            icon.thumbnail.setPadding(20, 20, 20, 20);
        } else {
            icon.thumbnail.setPadding(0, 0, 0, 0);
        }

        // Fresh square layout params are set on every bind, so each thumbnail is exactly size by
        // size.
        icon.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        // resize plus centerInside keeps the aspect ratio within the maxSize box, and the cell
        // then scales the result.
        RequestCreator creator = picasso.load(imagePath).resize(maxSize, maxSize).centerInside();
        if(!fadeIn)creator.noFade();
        creator.into(icon.thumbnail);

        // Both alphas are reset on every bind, so a recycled row does not stay dimmed after
        // showing a locked sticker.
        icon.thumbnail.setAlpha(item.isLocked() ? 0.5F : 1.0F);
        //解锁按钮设置
        icon.unlockBadge.setAlpha(item.isLocked() ? 0.9F : 1.0F);
        icon.unlockBadge.setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public StickerResource getItem(int position) {
        // Overriding with a narrower return type lets callers get a StickerResource without
        // casting.
        return (StickerResource) super.getItem(position);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    private final class StickerViewHolder extends BaseViewHolder {
        ImageView thumbnail = (ImageView) findView(R.id.thumbnail);
        View unlockBadge = findView(R.id.img_unlock);

        StickerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
