/*
 * Shows the editor's watermarks as a vertical list of layer rows, where each row can be removed or
 * have its visibility flipped. The list is filled once from the editor callback when the views are
 * built. Later clicks change the adapter first and then report the change back to the editor, so
 * the list and the editor stay in step only through removeLayer and toggleVisibility. Without an
 * attached editor callback the list stays empty.
 */
package com.lordavia.watermark.component.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.BaseChildClickAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.LayerAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层
 */

public class LayersFragment extends BaseWatermarkFragment {
    private RecyclerView list;
    private LayerAdapter adapter;

    /**
     * Removes the row right away, then asks the editor callback to remove that layer. If
     * the row has no layer, or no editor is attached, the row is only dropped from the list.
     */
    private void removeLayer(int pos) {
        LayerAdapter.LayerItem item = adapter.removeItem(pos);
        adapter.notifyItemRemoved(pos);
        if (getEditorCallback() != null && item.getLayer() != null) {
            getEditorCallback().removeWatermark(item.getLayer());
        }
    }

    /**
     * Flips the enabled flag on the Watermark object itself and redraws only that row, then tells
     * the editor the new visibility by uuid. Rows without a layer are ignored.
     */
    private void toggleVisibility(int pos) {
        final LayerAdapter.LayerItem item = adapter.getItem(pos);
        Watermark layer = item.getLayer();
        if (layer == null) return;

        layer.setEnabled(!layer.getEnabled());
        adapter.notifyItemChanged(pos);

        if (getEditorCallback() != null) {
            getEditorCallback().setWatermarkVisible(layer.getUuid(), layer.getEnabled());
        }
    }

    public static Fragment newInstance() {
        return new LayersFragment();
    }

    /**
     * Wraps each watermark in a LayerItem tagged with its index in the editor's list, so the first
     * watermark gets 0, the second 1, and so on. The whole adapter content is replaced and
     * redrawn, and nothing happens when no editor callback is attached.
     */
    private void refreshList() {
        if (getEditorCallback() != null) {
            List<Watermark> layers = getEditorCallback().getWatermarks();
            List<LayerAdapter.LayerItem> items = new ArrayList<>();

            int i = 0;
            for (Watermark layer : layers) {
                items.add(new LayerAdapter.LayerItem(i, layer));
                i++;
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle bundle) {

        ((TextView) findView(R.id.action_title)).setText(R.string.all_layers);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });

        list = (RecyclerView) findView(R.id.list1);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        DividerDecoration dividerDecoration = new DividerDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.list_divider_h_transparent, getContext().getTheme()), false);
        list.addItemDecoration(dividerDecoration);
        // With no item animator, removal and change notifications redraw rows at once instead of
        // animating them.
        list.setItemAnimator(null);

        adapter = new LayerAdapter(getContext());
        list.setAdapter(adapter);
        adapter.setOnChildClickListener(new BaseChildClickAdapter.ChildClickListener() {
            @Override
            public void onChildClick(View childView) {
                // the clicked view sits two levels below the list item
                int pos = list.getChildAdapterPosition((View) childView.getParent().getParent());
                // Only the remove button and the eye icon act; clicks on any other child view are
                // ignored.
                if (childView.getId() == R.id.btn_remove) {
                    removeLayer(pos);
                } else if (childView.getId() == R.id.img_eye) {
                    toggleVisibility(pos);
                }
            }
        });

        // Runs after the adapter is created, since refreshList writes into it.
        refreshList();

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "图层页");
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_layers;
    }
}
