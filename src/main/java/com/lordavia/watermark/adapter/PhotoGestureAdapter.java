/*
 * Shows a photo grid where each cell is three wide by four high. Non-null items are photos with
 * delete and export buttons, and a null item is an add cell. Button clicks go through one listener
 * to the inherited viewClickListener. exportMode decides whether the export button is shown next
 * to delete.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordavia.common.adapter.BasePhotoAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

public class PhotoGestureAdapter extends BasePhotoAdapter {

    /**
     * The existing note says 0 shows both export and delete; any other value shows only delete.
     */
    private int exportMode = 0; //0表示导出和删除都显示，否则只显示删除按钮
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(viewClickListener != null)viewClickListener.onViewClick(v);
        }
    };

    public PhotoGestureAdapter(Context context, int cellWidth) {
        super(context, cellWidth);
        // The height is computed with integer maths after multiplying; for example, a width of 300
        // gives 400 and a width of 301 gives 401.
        itemHeight = itemWidth * 4 / 3;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_photo_gesture, R.layout.item_photo_gesture_add};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        if(viewType == 0) {
            return new PhotoViewHolder(view);
        }else{
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, final int position) {
        // The base class binds first; after that, only the add cell needs its thumbnail size
        // adjusted.
        super.onBindHolder(holder, position);
        if(getItemViewType(position) == 0)return;
        View itemView = holder.itemView.findViewById(R.id.thumbnail);
        // The cast requires the thumbnail's parent in the add-cell layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onBindPhotoHolder(PhotoViewHolder holder, int position) {
        holder.deleteButton.setVisibility(View.VISIBLE);
        // Delete is always shown, while export appears only when exportMode is 0.
        holder.exportButton.setVisibility(exportMode == 0 ? View.VISIBLE : View.GONE);
        holder.deleteButton.setOnClickListener(clickListener);
        holder.exportButton.setOnClickListener(clickListener);
    }

    @Override
    public int getViewType(int position) {
        if(getItem(position) == null)return 1;
        return 0;
    }

    /**
     * 设置导出模式
     * @param exportMode 控制删除和导出按钮的显示，0表示都显示
     */
    public void setExportMode(int exportMode) {
        this.exportMode = exportMode;
    }
}
