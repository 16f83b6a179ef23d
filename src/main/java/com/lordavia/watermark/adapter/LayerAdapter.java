/*
 * Shows the watermark layers as LayerItem rows, each with a thumbnail, an order counter, a
 * visibility eye and a remove button. Layers whose type is not 0 get a taller thumbnail. Clicks on
 * the eye and remove buttons go through one shared listener to the inherited viewClickListener,
 * which tells them apart by the clicked view.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.util.DisplayUtils;

import java.util.Locale;

public class LayerAdapter extends BaseRecyclerAdapter {
    private View.OnClickListener clickListener = null;
    private int smallSize = 0;
    private int largeSize = 0;
    public LayerAdapter(Context context) {
        // Both thumbnail heights are converted from dp once, so binding uses ready pixel values.
        smallSize = DisplayUtils.dpToPx(context, 48.0F);
        largeSize = DisplayUtils.dpToPx(context, 96.0F);

        // One listener serves every row. It reads viewClickListener at click time, so a listener
        // set after construction still receives clicks.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewClickListener != null) {
                    viewClickListener.onViewClick(v);
                }
            }
        };
    }
    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_layers};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new LayerViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        LayerViewHolder icon = (LayerViewHolder) holder;
        LayerItem item = (LayerItem) getItem(position);

        Watermark layer = item.layer;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.thumbnailView.getLayoutParams();
        // Only the height changes: 96dp for any non-zero layer type and 48dp for type 0. The width
        // comes from the layout.
        params.height = layer.getType() != 0 ? largeSize : smallSize;
        icon.thumbnailView.setLayoutParams(params);
        icon.thumbnailView.setImageBitmap(layer.getBitmap());
        icon.removeView.setOnClickListener(clickListener);

        icon.eyeView.setOnClickListener(clickListener);
        // The counter shows the stored index plus one, not the adapter position, so index 0
        // displays "1".
        icon.counterView.setText(String.format(Locale.getDefault(), "%d", item.index + 1));

        // The eye's selected state mirrors whether the layer is enabled.
        icon.eyeView.setSelected(layer.getEnabled());
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    private final class LayerViewHolder extends BaseViewHolder {
        private TextView counterView = (TextView) findView(R.id.tv_counter);
        private View eyeView = findView(R.id.img_eye);
        private ImageView thumbnailView = (ImageView) findView(R.id.thumbnail);
        private View removeView = findView(R.id.btn_remove);
        public LayerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Pairs a layer with the index its counter displays; the index is set by whoever builds the
     * list and can differ from the row position.
     */
    public static final class LayerItem {
        int index;
        Watermark layer;

        public LayerItem(int index, Watermark layer) {
            this.index = index;
            this.layer = layer;
        }

        public Watermark getLayer() {
            return layer;
        }
    }
}
