/*
 * Offers a fixed set of mosaic and blur effect thumbnails and tracks one selected entry. The
 * constructor fills the inherited item list with drawable ids, and each row shows its drawable
 * plus a check mark when its position equals selectedIndex. setSelectedIndex redraws the previous
 * and new rows so that only one check stays visible.
 */
package com.lordavia.watermark.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

import java.util.Arrays;
import java.util.List;

public class MosaicAdapter extends BaseRecyclerAdapter {

    private int selectedIndex = -1;//默認是無

    public MosaicAdapter() {
        // Order sets the positions callers select by: 0 is the mosaic effect, 1 the blur effect,
        // and 2 to 15 the fourteen numbered mosaic thumbnails.
        List<Integer> mosaicList = Arrays.asList(new Integer[]{
                R.drawable.ic_mosaic_effect,
                R.drawable.ic_blur_effect,
                R.drawable.mosaic1_thumb,
                R.drawable.mosaic2_thumb,
                R.drawable.mosaic3_thumb,
                R.drawable.mosaic4_thumb,
                R.drawable.mosaic5_thumb,
                R.drawable.mosaic6_thumb,
                R.drawable.mosaic7_thumb,
                R.drawable.mosaic8_thumb,
                R.drawable.mosaic9_thumb,
                R.drawable.mosaic10_thumb,
                R.drawable.mosaic11_thumb,
                R.drawable.mosaic12_thumb,
                R.drawable.mosaic13_thumb,
                R.drawable.mosaic14_thumb
        });
        // Items are added straight to the inherited list during construction, before any view
        // exists, so no change notification is needed.
        items.addAll(mosaicList);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_mosaic};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new MosaicViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        MosaicViewHolder icon = (MosaicViewHolder) holder;

        int drawableId = (Integer) getItem(position);
        // A zero id is not a drawable, so no image is set for it.
        if (drawableId != 0) {
            icon.thumbnail.setImageResource((Integer) items.get(position));
        }

        // Every row is updated on bind, so recycled rows drop a stale check mark.
        icon.checkedView.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }


    private final class MosaicViewHolder extends BaseViewHolder {
        private ImageView thumbnail;
        private View checkedView;

        public MosaicViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            checkedView = view.findViewById(R.id.img_checked);
        }
    }

    /**
     * For example, selecting 3 and then 5 redraws row 3 (to clear its check) and row 5; the first
     * selection after -1 redraws only the new row.
     */
    public void setSelectedIndex(int index) {
        int previous = selectedIndex;
        selectedIndex = index;

        if (previous != index && previous != -1) {
            this.notifyItemChanged(previous);
        }
        this.notifyItemChanged(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
