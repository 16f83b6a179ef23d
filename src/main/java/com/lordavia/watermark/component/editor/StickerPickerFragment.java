/*
 * Presents stickers grouped by category as swipeable pages, with one custom tab per category.
 * initViews ties the TabLayout to the ViewPager and starts LoadStickerGroupsTask, which builds the
 * category list off the main thread. When the sticker history has entries, a recent category is
 * added in front. On the main thread, onStickersLoaded indexes the categories by folder in
 * stickerMap, gives the pager one group per category, and then replaces each tab's view with an
 * icon and a localized label. The pager builds each page as a StickerListFragment from the
 * category that stickerMap holds for the page's folder, so the map must be filled before the
 * groups are added.
 */
package com.lordavia.watermark.component.editor;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.core.util.ProVersionHelper;
import com.lordavia.watermark.R;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.ResourceBase;
import com.lordavia.watermark.provider.StickerCategory;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.util.DisplayUtils;
import com.lordavia.watermark.util.ResourceUtils;
import com.lordavia.watermark.util.TaskUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerPickerFragment extends BaseWatermarkFragment {

    /**
     * 标题
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    /**
     * 贴纸分组
     */
    private Map<String, StickerCategory> stickerMap = new LinkedHashMap<String, StickerCategory>();
    private boolean isProUser = false;

    /**
     * Loads categories on a worker thread while holding the fragment weakly. The result is
     * delivered only while the fragment is still added, since delivering it inflates tab views.
     */
    private static class LoadStickerGroupsTask extends AsyncTask<Object, Boolean, List<StickerCategory>> {

        WeakReference<StickerPickerFragment> owner;

        LoadStickerGroupsTask(StickerPickerFragment stickerPickerFragment) {
            owner = new WeakReference<StickerPickerFragment>(stickerPickerFragment);
        }

        @Override
        protected List<StickerCategory> doInBackground(Object[] params) {
            if (owner != null && owner.get() != null) {
                return owner.get().loadStickerGroups();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<StickerCategory> stickers) {
            super.onPostExecute(stickers);
            if (owner == null || owner.get() == null) {
                return;
            }
            if (!owner.get().isAdded()) {
                return;
            }
            // A non-null owner here means it was also present in doInBackground, so the list comes
            // from loadStickerGroups rather than being the null fallback.
            owner.get().onStickersLoaded(stickers);
        }
    }

    /**
     * 加载StickerGroups
     */
    private void onStickersLoaded(List<StickerCategory> stickers) {
        // Each group's source is the category folder, which the pager uses as its key into
        // stickerMap, and its name is the category name.
        List<ResourceBase> groups = new ArrayList<ResourceBase>();
        for (StickerCategory category : stickers) {
            stickerMap.put(category.getFolder(), category);
            ResourceBase group = new ResourceBase();
            group.setSource(category.getFolder());
            group.setName(category.getName());
            groups.add(group);
        }
        // notifyDataSetChanged makes the TabLayout, which follows the pager, create one tab per
        // page for setupTabs to dress. Calling setupTabs first would find no tabs.
        pagerAdapter.addGroups(groups);
        pagerAdapter.notifyDataSetChanged();
        setupTabs(groups);
    }

    /**
     * Gives the tab at each group's index a custom view, which relies on tabs and groups being in
     * the same order. The icon is a square a sixth of the screen width, loaded by Picasso from the
     * group's name. The label is the localized string named s_ plus the folder, so the folder
     * recent looks up s_recent. Tabs that do not exist are skipped.
     */
    private void setupTabs(List<ResourceBase> groups) {
        int iconSize = DisplayUtils.getScreenWidth() / 6;
        int index = 0;
        for (ResourceBase group : groups) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null, false);
            // setBackground needs API 16; older devices use setBackgroundDrawable to drop the
            // inflated background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                child.setBackground(null);
            } else {
                child.setBackgroundDrawable(null);
            }

            String categoryFolder = group.getSource();
            ImageView iconView = (ImageView) child.findViewById(R.id.thumbnail);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iconView.getLayoutParams();
            // setMargins takes pixels, so each side of the icon gets 10 pixels.
            int padding = 10;
            params.setMargins(padding, padding, padding, padding);

            Picasso.with(getContext()).load(group.getName()).resize(iconSize, iconSize).centerInside().into(iconView);
            TextView textView = (TextView) child.findViewById(R.id.name);
            textView.setText(ResourceUtils.getLocalizedString(getContext(), "s_" +categoryFolder));
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(child);
            }
            index++;
        }
    }

    /**
     * 构造对象
     */
    public static Fragment newInstance() {
        return new StickerPickerFragment();
    }

    /**
     * 加载贴纸分组信息
     */
    private List<StickerCategory> loadStickerGroups() {
        List<StickerCategory> stickers = StickerCategory.loadStickers(getContext());
        List<StickerCategory> list = new ArrayList<StickerCategory>(stickers);
        for (StickerCategory category : list) {
            List<StickerResource> elements = category.getResources();
            for (StickerResource element : elements) {
                element.setLocked(false);
            }
        }
        List<StickerResource> recentStickers = getStickerHistory().getRecentStickers();
        if (recentStickers != null && recentStickers.size() > 0) {
            StickerCategory recentCategory = new StickerCategory();
            recentCategory.setFolder("recent".toLowerCase());
            recentCategory.setPremium(false);
            recentCategory.setResources(recentStickers);
            recentCategory.setThumbnail(recentStickers.get(0).getPath());
            list.add(0, recentCategory);
        }

        return list;
    }

    private void loadStickers(){
        TaskUtils.executeTask(new LoadStickerGroupsTask(this));
    }
    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        isProUser = ProVersionHelper.isPro(getContext());
        ((TextView)findView(R.id.action_title)).setText(R.string.choose_sticker);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        viewPager = (ViewPager) findView(R.id.pager);
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findView(R.id.sliding_tabs);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs follow the pager's adapter, so they appear once groups are added after loading.
        tabLayout.setupWithViewPager(viewPager);

        loadStickers();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "贴纸水印选择");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_sticker;
    }

    /**
     * Builds pages as StickerListFragments on demand from groups. pages maps each live position to
     * its fragment: entries are added in instantiateItem and removed in destroyItem.
     */
    private class StickerPagerAdapter extends FragmentStatePagerAdapter {
        List<ResourceBase> groups = new ArrayList<ResourceBase>();
        SparseArray<StickerListFragment> pages = new SparseArray<StickerListFragment>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String getGroupFolder(int position) {
            return groups.get(position).getSource();
        }

        public void addGroups(List<ResourceBase> groups) {
            this.groups.addAll(groups);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Fragment getItem(int i) {
            String folder = getGroupFolder(i);
            StickerCategory group = stickerMap.get(folder);
            // The resources are copied into an ArrayList because newInstance stores them with
            // putParcelableArrayList.
            return StickerListFragment.newInstance(new ArrayList<StickerResource>(group.getResources()),
                    group.getOrder());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StickerListFragment fragment = (StickerListFragment)super.instantiateItem(container, position);
            pages.put(position, fragment);
            return fragment;
        }

    }
}
