/*
 * Shows one category of stickers, passed in as fragment arguments, in a four-column grid, and
 * turns a tapped sticker into a watermark mark. newInstance packs the list under "data" together
 * with an order value. initViews wires the grid and then reads the list back. A tap on an unlocked
 * item goes to onStickerSelected, which records the sticker in the recent history before sending
 * it to the editor.
 */
package com.lordavia.watermark.component.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.common.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.StickerAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.widget.GridSpacingDecoration;

import java.util.ArrayList;

/**
 * 贴纸列表
 */
public class StickerListFragment extends BaseWatermarkFragment {

    /**
     * 贴纸列表
     */
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;

    public static final Fragment newInstance(ArrayList<StickerResource> list, int order) {
        Fragment fragment = new StickerListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", list);
        bundle.putInt("sticker_version", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 选择贴纸
     */
    private void onStickerSelected(int position) {
        // The mark takes the sticker's path as its URI and keeps its padding. Recording it in the
        // sticker history makes it available to getRecentStickers, from which the picker builds
        // its recent category.
        StickerResource resource = stickerAdapter.getItem(position);
        String path = resource.getPath();
        UriMark mark = new UriMark();
        mark.setUri(path);
        mark.setPadding(resource.getPadding());
        getStickerHistory().recordRecent(mark);

        getEditorCallback().addMark(mark);
    }
    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        stickerList = (RecyclerView) findView(R.id.list1);
        // Each cell is a quarter of the screen width, matching the four grid columns.
        int width = DisplayUtils.getScreenWidth() / 4;
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerAdapter = new StickerAdapter(getContext(), width, false);
        stickerList.setAdapter(stickerAdapter);
        stickerList.addItemDecoration(GridSpacingDecoration.builder().setVerticalSpacing(9).setHorizontalSpacing(3).setIncludeEdge(false).build());
        stickerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 网格项点击事件
                if (getHostActivity() != null && !stickerAdapter.getItem(position).isLocked()) {
                    onStickerSelected(position);
                }
            }
        });
        //加载贴纸
        ArrayList<StickerResource> list = getArguments().getParcelableArrayList("data");
        // Without a list the grid stays empty.
        if (list != null) {
            stickerAdapter.setItems(list);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }
}
