/*
 * Shows one page of text watermarks in a RecyclerView, picked by the key passed to newInstance.
 * The "quote" key loads marks from the mark database on a background task and seeds that database
 * once from a bundled XML asset; those marks appear in a single column with a delete control. Any
 * other key takes plain strings from the enclosing MarkTextFragment and shows them in a
 * three-column staggered grid. Tapping an item hands a new TextMark to the editor callback, and a
 * broadcast receiver reloads the quote page when a mark is created.
 */
package com.lordavia.watermark.component.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.ChildClickRecyclerAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.TextMarkAdapter;
import com.lordavia.watermark.cache.PrefsHelper;
import com.lordavia.watermark.cache.QuotesParser;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.util.TaskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MarkListFragment extends BaseWatermarkFragment {
    private RecyclerView recyclerView;
    private TextMarkAdapter markAdapter;
    /**
     * Set once in initViews from the key: true only for "quote". It selects the layout, the data
     * source, the delete control and whether clicks write to the database.
     */
    private boolean isQuoteMode = false;
    /**
     * True only for the "recent" page, whose strings come from the recent record, so clicks there
     * skip storing and recording again.
     */
    private boolean isRecentMode = false;
    private String categoryKey = null;


    /**
     * The key travels in the arguments bundle under "data", where initViews reads it back, so the
     * key is still there when the pager recreates the page.
     */
    public static final Fragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("data", key);
        Fragment fragment = new MarkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread from MarkLoadTask. The isAdded check drops results that arrive after
     * the fragment has left its activity, and a null list leaves the current contents as they are.
     */
    private void showMarks(List<TextMark> marks) {
        if (!isAdded()) {
            return;
        }
        if (marks == null) {
            return;
        }
        markAdapter.setMarks(marks);
        markAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps each string of the parent's category in a non-editable TextMark and fills the adapter
     * synchronously. It does nothing unless the parent is a MarkTextFragment, because that parent
     * owns the category map.
     */
    private void loadCategoryMarks(String categoryKey) {
        if (!(getParentFragment() instanceof MarkTextFragment)) {
            return;
        }
        // The pager only builds pages for keys the parent put into its map, so this lookup expects
        // the key to be there.
        List<String> marks = ((MarkTextFragment) getParentFragment()).getCategoryMarks(categoryKey);
        List<TextMark> textMarks = new ArrayList<>();
        for (String mark : marks) {
            TextMark textMark = new TextMark();
            textMark.setText(mark);
            textMark.setEditable(false);
            textMarks.add(textMark);
        }
        markAdapter.setMarks(textMarks);
        markAdapter.notifyDataSetChanged();
    }

    private void refreshMarks() {
        if (!isAdded()) {
            return;
        }
        // The query reads the database and may parse an asset, so it runs on a worker thread; the
        // task holds the fragment only weakly.
        TaskUtils.executeTask(new MarkLoadTask(this));
    }

    /**
     * Runs on the worker thread and returns every stored text mark. While the preference flag is
     * unset, it also parses the quotes asset, turns each quote into a read-only plain white mark
     * with no shadow, background or stroke, and inserts them. It then sets the flag and appends
     * the new marks to the returned list, so they show without a second query. If parsing throws
     * or yields null, the stored marks come back and the flag stays unset, so the import runs
     * again on the next load.
     */
    private List<TextMark> queryMarks() {
        List<TextMark> marks = getMarkDatabase().getTextMarks();
        // The bundled quotes are imported into the database only once
        if (PrefsHelper.getInstance().isQuoteLoaded()) {
            return marks;
        }
        List<String> quotes = null;
        try {
            quotes = loadQuotes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (quotes == null) {
            return marks;
        }
        List<TextMark> textMarks = new ArrayList<>();
        for (String quote : quotes) {
            TextMark textMark = new TextMark();
            textMark.setText(quote);
            textMark.setEditable(false);
            textMark.setQuote(true);
            textMark.setBold(false);
            textMark.setItalic(false);
            textMark.setShadowColor(0);
            textMark.setBackgroundColor(0);
            textMark.setTextColor(Color.WHITE);
            textMark.setStrokeWidth(0);
            textMarks.add(textMark);
        }
        // The insert comes before setting the flag, so if the insert throws, the flag stays false
        // and a later load tries again.
        getMarkDatabase().insertTextMarks(textMarks);
        PrefsHelper.getInstance().setQuoteLoaded(true);
        marks.addAll(textMarks);
        return marks;
    }

    private List<String> loadQuotes() throws IOException, XmlPullParserException {
        // try-with-resources closes the asset stream whether parsing succeeds or throws;
        // exceptions go up to queryMarks, which catches them.
        try (InputStream is = getContext().getResources().getAssets().open("quotes.xml")) {
            return new QuotesParser().parse(is);
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        categoryKey = getArguments().getString("data");
        isQuoteMode = "quote".equals(categoryKey);
        isRecentMode = "recent".equals(categoryKey);

        recyclerView = (RecyclerView) findView(R.id.list1);
        RecyclerView.LayoutManager layoutManager;
        boolean isVerticalText = false;
        // Quotes use a vertical single-column list. Every other page uses a three-column staggered
        // grid and turns on the adapter's vertical-text flag.
        if (isQuoteMode) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            isVerticalText = true;
        }
        recyclerView.setLayoutManager(layoutManager);
        markAdapter = new TextMarkAdapter(getContext(), isVerticalText);
        recyclerView.setAdapter(markAdapter);
        // Only the quote page, whose marks live in the database, shows the delete control.
        markAdapter.setShowDelete(isQuoteMode);

        markAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up from the clicked view rather than taken from the
                // listener's position argument.
                int pos = recyclerView.getChildAdapterPosition(view);
                if (getEditorCallback() != null) {
                    TextMark textMark = markAdapter.getItem(pos);
                    // The editor gets a new TextMark built from the item, not the adapter's own
                    // instance. White text also gets a white tint.
                    TextMark copy = new TextMark(textMark);
                    if (copy.getTextColor() == Color.WHITE) {
                        copy.setTintColor(Color.WHITE);
                    }
                    // Strings from a category page are stored when picked, unless the database
                    // already holds an equal mark, and are then recorded as recent. Quote marks
                    // are already stored, and recent items came from that record, so both skip
                    // this step.
                    if (!isQuoteMode && !isRecentMode) {
                        copy.setCustom(false);
                        if (!getMarkDatabase().containsTextMark(copy)) {
                            getMarkDatabase().insertTextMark(copy);
                        }
                        getMarkDatabase().recordRecent(copy);
                    }
                    getEditorCallback().addMark(copy);
                }
            }
        });
        markAdapter.setOnChildClickListener(new ChildClickRecyclerAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View view) {
                // The clicked button is expected to sit two levels below the item's root view, so
                // its grandparent is the view whose adapter position is used.
                final int position = recyclerView.getChildAdapterPosition((View) view.getParent().getParent());
                switch (view.getId()) {
                    case R.id.img_edit:
                        if (getEditorCallback() != null) {
                            TextMark textMark = markAdapter.getItem(position);
                            getEditorCallback().editMark(textMark, 3);
                        }
                        break;
                    case R.id.img_remove:
                        // The mark is deleted only when the positive button is pressed; the
                        // position captured at click time is used then.
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.confirm_to_delete_text_mark)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        TextMark mark = markAdapter.getItem(position);
                                        // The mark is removed from the database first, then from
                                        // the adapter, and notifyItemRemoved updates just that row
                                        // instead of rebinding the whole list.
                                        getMarkDatabase().deleteMark(mark);
                                        markAdapter.removeItem(position);
                                        markAdapter.notifyItemRemoved(position);
                                    }
                                })
                                .show();
                        break;
                }
            }
        });
        // The quote page loads asynchronously; category pages fill at once from the parent's map.
        if (isQuoteMode) {
            refreshMarks();
        } else {
            loadCategoryMarks(categoryKey);
        }

        if (getContext() != null) {
            // Registered on the context when one is present; onDestroy makes the same check before
            // unregistering.
            getContext().registerReceiver(markCreatedReceiver, new IntentFilter("com.lordavia.photo.watermark.action.markcreated"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    /**
     * doInBackground calls queryMarks on a worker thread, and onPostExecute passes the list to
     * showMarks on the main thread. The weak reference lets the fragment be collected while the
     * task runs, and each step stops if it has been.
     */
    private static class MarkLoadTask extends AsyncTask {

        WeakReference<MarkListFragment> fragmentRef;

        MarkLoadTask(MarkListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        protected List<TextMark> queryMarksInBackground(Object... params) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return null;
            }
            return fragmentRef.get().queryMarks();
        }

        protected void applyMarks(List<TextMark> marks) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().showMarks(marks);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryMarksInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground only returns the list from queryMarks or null, so this cast matches
            // what it produces.
            applyMarks((List<TextMark>) o);
        }
    }

    private final BroadcastReceiver markCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the quote page reads the database, so other pages ignore the broadcast.
            if (isQuoteMode) {
                refreshMarks();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Uses the same context check as the registration in initViews.
        if (getContext() != null) {
            getContext().unregisterReceiver(markCreatedReceiver);
        }
        super.onDestroy();
    }
}
