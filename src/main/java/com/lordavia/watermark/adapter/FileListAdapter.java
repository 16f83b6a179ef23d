/*
 * Shows ItemInfo entries in a single row layout with one view type. Each row shows the item's
 * title, marks .ttf entries as activated and shows the thumbnail only for disabled items.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.ItemInfo;

public class FileListAdapter extends BaseRecyclerAdapter {
    private Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_files};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new FileViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        FileViewHolder icon = (FileViewHolder) holder;
        ItemInfo item = (ItemInfo) getItem(position);
        icon.nameView.setText(item.getTitle());

        // The match is exact and case-sensitive: ".ttf" activates the name, but ".TTF" or a null
        // extension does not.
        icon.nameView.setActivated(item.getExtension() != null && item.getExtension().equals(".ttf"));
        // The thumbnail is the inverse of the enabled flag: it is visible only for disabled items.
        icon.thumbnail.setVisibility(item.getEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Looks up its views once in the constructor, so binding does no view searches.
     */
    private final class FileViewHolder extends BaseViewHolder {
        TextView nameView;
        ImageView thumbnail;
        View arrow;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            arrow = itemView.findViewById(R.id.img_arrow);
        }
    }
}
