/*
 * Builds a stamp design screen: a StampView preview above two vertical lists, one with ten
 * template entries and one with five mask entries. initViews finds the three views and gives both
 * lists the same layout manager setup and divider. It then fills each list with numbered string
 * items. A click on an item in either list goes to applyStamp with the clicked position, which
 * draws a fresh circle watermark, loads a dot image from the app's assets, hands both to the
 * preview and refreshes it.
 */
package com.lordavia.watermark.component;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.base.BaseFragment;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.StampTemplateAdapter;
import com.lordavia.watermark.adapter.StampTemplateListAdapter;
import com.lordavia.watermark.draw.CircleWatermark;
import com.lordavia.watermark.util.BitmapUtils;
import com.lordavia.watermark.widget.StampView;

import java.util.ArrayList;

public class StampDesignFragment extends BaseFragment {
    private StampView stampView;
    private RecyclerView templateList;
    private RecyclerView maskList;

    public StampDesignFragment() {
    }

    /**
     * Gives the list a vertical, non-reversed LinearLayoutManager and a divider that takes its
     * orientation from that manager and its look from the list_divider_v_middle drawable, themed
     * with the current context.
     */
    private void setupListView(RecyclerView list) {
        LinearLayoutManager lm = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);

        list.setLayoutManager(lm);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(),
                lm.getOrientation());
        divider.setDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.list_divider_v_middle,
                getContext().getTheme()));
        list.addItemDecoration(divider);
    }

    private void applyStamp(int model) {
        // Both bitmaps are requested at 500 by 500, and the dot image is decoded through
        // BitmapUtils with that size as its target. Both are set on the view before refresh so
        // that the redraw sees the new pair.
        Bitmap stamp = new CircleWatermark().createWatermark(500, 500);
        Bitmap dotMark = BitmapUtils.decodeSampledBitmap(getContext(), "android_asset:///stamps/snow1.png", 500, 500);
        stampView.setDotMark(dotMark);
        stampView.setStamp(stamp);
        stampView.refresh();
    }

    public static Fragment newInstance() {
        return new StampDesignFragment();
    }

    private void initTemplateList() {
        // The items are just the strings "0" to "9"; the click listener uses only the position.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(Integer.toString(i));
        }
        StampTemplateListAdapter adapter = new StampTemplateListAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyStamp(position);
            }
        });
        adapter.setItems(list);
        templateList.setAdapter(adapter);
    }

    private void initMaskList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(Integer.toString(i));
        }
        StampTemplateAdapter adapter = new StampTemplateAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyStamp(position);
            }
        });
        adapter.setItems(list);
        maskList.setAdapter(adapter);
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        stampView = findView(R.id.stampView1);
        templateList = findView(R.id.list_template);
        maskList = findView(R.id.list_masks);
        setupListView(templateList);
        setupListView(maskList);

        initTemplateList();
        initMaskList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stamp_design;
    }
}
