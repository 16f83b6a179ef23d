/*
 * Gives the photo grid adapters one holder with views for the thumbnail, check mark, PNG badge,
 * delete button and export button; each adapter uses only the views it needs.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

public class PhotoViewHolder extends BaseViewHolder {
    public ImageView thumbnail = (ImageView) findView(R.id.thumbnail);
    public View checkedView = findView(R.id.img_checked);
    public View pngBadge = findView(R.id.tv_png);
    public View deleteButton = findView(R.id.img_delete);
    public View exportButton = findView(R.id.img_export);

    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
