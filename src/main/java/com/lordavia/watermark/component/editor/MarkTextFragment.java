/*
 * Hosts the text-mark picker: a ViewPager with scrollable tabs, where each page is a
 * MarkListFragment for one category key. The pager starts empty; CategoryLoadTask fills
 * categoryMarks with emoji categories and recent texts on a worker thread, then hands the keys to
 * the adapter on the main thread. The adapter puts "quote" in front of those keys. Non-quote pages
 * later read their strings through getCategoryMarks from the same map, so the map is filled before
 * those pages exist. Header buttons go back through the activity and ask the editor callback to
 * create a new mark.
 */
package com.lordavia.watermark.component.editor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.watermark.R;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.Emoji;
import com.lordavia.watermark.util.ResourceUtils;
import com.lordavia.watermark.util.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkTextFragment extends BaseWatermarkFragment {
    /**
     * Maps a category name to its Emoji entry. buildCategoryList writes it on the worker thread,
     * and child pages read it; its keys match every page key except "quote".
     */
    private Map<String, Emoji> categoryMarks = new HashMap<>();
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    public static final Fragment newInstance() {
        return new MarkTextFragment();
    }

    private void startCategoryLoad() {
        TaskUtils.executeTask(new CategoryLoadTask(this));
    }

    /**
     * Runs on the worker thread and returns category names in loaded order, with "recent" put
     * first when the database holds any recent texts. For example, categories A and B plus some
     * recent texts give recent, A, B, and the adapter then makes quote, recent, A, B. A null
     * result from loading emojis returns null, and no pages are added.
     */
    private List<String> buildCategoryList() {
        List<Emoji> categories = Emoji.loadEmojis(getContext());
        if (categories == null) {
            return null;
        }
        List<String> categoryList = new ArrayList<>();
        for (Emoji category : categories) {
            categoryList.add(category.getName());
            categoryMarks.put(category.getName(), category);
        }

        List<String> recentList = getMarkDatabase().getRecentTexts();
        if (recentList != null && recentList.size() > 0) {
            // Recent texts are wrapped in an Emoji named "recent" so a child page reads them like
            // any other category. MarkListFragment checks the same key to skip database writes.
            Emoji emoji = new Emoji();
            emoji.setName("recent");
            emoji.setKeywords(recentList);
            categoryList.add(0, emoji.getName());
            categoryMarks.put(emoji.getName(), emoji);
        }

        return categoryList;
    }

    public List<String> getCategoryMarks(String category) {
        // Expects a key that buildCategoryList put in the map; for an absent key, get returns null
        // before getKeywords is called.
        return categoryMarks.get(category).getKeywords();
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.text);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        findView(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getEditorCallback() != null) {
                    // The argument 0 is passed unchanged to the editor callback.
                    getEditorCallback().createMark(0);
                }
            }
        });

        viewPager = (ViewPager) findView(R.id.pager);
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        // Pages appear only after the task finishes and notifies the adapter; until then getCount
        // is 0.
        startCategoryLoad();

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "文字水印选择");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_text;
    }

    /**
     * Builds pages from categoryNames. fragmentCache tracks live pages by position:
     * instantiateItem adds each one and destroyItem removes it.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        List<String> categoryNames = new ArrayList<>();
        SparseArray<MarkListFragment> fragmentCache = new SparseArray<>();

        // The first page always holds the quotes
        public void addCategories(List<String> list) {
            categoryNames.add("quote");
            categoryNames.addAll(list);
        }

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new page from its key.
            return MarkListFragment.newInstance(categoryNames.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 always holds "quote" once categories are added. "recent" gets its own
            // string, and other keys are looked up as localized resource names.
            if (position == 0) {
                return getString(R.string.text);
            }
            if (categoryNames.get(position).equals("recent")) {
                return getString(R.string.s_recent);
            }
            return ResourceUtils.getLocalizedString(getContext(), categoryNames.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MarkListFragment fragment = (MarkListFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }
    }

    private static class CategoryLoadTask extends AsyncTask {

        WeakReference<MarkTextFragment> fragmentRef;

        CategoryLoadTask(MarkTextFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        protected List<String> queryCategories(Object... params) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return null;
            }
            return fragmentRef.get().buildCategoryList();
        }

        /**
         * Runs on the main thread. It stops if the fragment was collected or detached, and a null
         * list leaves the pager empty.
         */
        protected void applyCategories(List<String> categories) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isAdded()) {
                return;
            }
            if (categories != null) {
                fragmentRef.get().pagerAdapter.addCategories(categories);
                fragmentRef.get().pagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryCategories(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground only returns the list from buildCategoryList or null, so this cast
            // matches.
            applyCategories((List<String>) o);
        }
    }
}
