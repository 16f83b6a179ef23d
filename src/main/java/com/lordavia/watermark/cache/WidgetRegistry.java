/*
 * Registry of the watermark items on screen and their sticker views, keyed by uuid, with an
 * integer stacking order per entry. Views are held through weak references, so views that have
 * been collected are skipped when views are listed. add, remove and clear report the new entry
 * count to the listener; replace and bringToFront do not. Removing, clearing or replacing an entry
 * recycles the item it drops.
 */
package com.lordavia.watermark.cache;

import android.text.TextUtils;

import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WidgetRegistry {

    /**
     * Keyed by item uuid, so a uuid maps to at most one entry.
     */
    private Map<String, Entry> entries = new HashMap<String, Entry>();
    private OnCountChangedListener listener;

    private final class Entry {
        int order;
        Watermark item;
        /**
         * A weak reference, so the registry does not keep a view alive once nothing else holds it.
         */
        WeakReference<StickerView> view;

        Entry(int order, StickerView view, Watermark item) {
            this.order = order;
            this.item = item;
            this.view = new WeakReference<>(view);
        }
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(entries.size());
        }
    }

    public void disableAllFocus() {
        // Views that have been collected are skipped, and the rest are made non-focusable.
        Set keys = entries.keySet();
        Iterator itr = keys.iterator();
        String key;
        while (itr.hasNext()) {
            key = (String) itr.next();
            StickerView view = entries.get(key).view.get();
            if (view == null) {
                continue;
            }
            view.setFocusable(false);
        }
    }

    public void setListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    public void add(Watermark item, StickerView view) {
        // The new entry goes above all current entries, as its view does. An existing uuid
        // overwrites its entry, and the listener is still notified.
        int newEntryOrder = 0;
        for (Entry e : entries.values()) {
            // Orders 0 and 2 give the new entry order 3; an empty registry gives it order 0.
            newEntryOrder = Math.max(newEntryOrder, e.order + 1);
        }
        entries.put(item.getUuid(), new Entry(newEntryOrder, view, item));
        notifyCountChanged();
    }

    public void remove(String uuid) {
        // An unknown uuid changes nothing and does not notify the listener.
        if (entries.containsKey(uuid)) {
            if (entries.get(uuid) != null && entries.get(uuid).item != null) {
                entries.get(uuid).item.recycle();
            }
            entries.remove(uuid);
            notifyCountChanged();
        }
    }


    public boolean replace(Watermark item) {
        // Only an existing uuid is replaced; its order and view stay the same, and the listener is
        // not told, since the count stays the same.
        if (entries.containsKey(item.getUuid())) {
            Watermark existingItem = entries.get(item.getUuid()).item;
            // The old item is recycled only when it holds a bitmap.
            if (existingItem.getBitmap() != null) {
                existingItem.recycle();
            }
            entries.get(item.getUuid()).item = item;
            return true;
        }
        return false;
    }

    public StickerView findWidget(String uuid) {
        // Returns null for a null or empty uuid, for an unknown uuid, or when the view has been
        // collected.
        if (!TextUtils.isEmpty(uuid) && entries.containsKey(uuid)) {
            return entries.get(uuid).view.get();
        }
        return null;
    }


    public void clear() {
        Iterator itr = entries.keySet().iterator();
        String key;
        while (itr.hasNext()) {
            key = (String) itr.next();
            // Every item is recycled before the map is emptied, and the listener is then told the
            // count is 0.
            if (entries.get(key) != null && entries.get(key).item != null) {
                entries.get(key).item.recycle();
            }
        }
        entries.clear();
        notifyCountChanged();
    }

    public int size() {
        return entries.size();
    }

    public Watermark getItem(String uuid) {

        // Returns null for an unknown uuid.
        if (entries.containsKey(uuid)) {
            return entries.get(uuid).item;
        }
        return null;
    }

    public List<StickerView> getWidgetsInOrder() {

        List<Entry> list = new ArrayList<Entry>(entries.values());
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry e1, Entry e2) {
                // Sorted by ascending order, so the bottom view comes first and the front view
                // comes last.
                return e1.order - e2.order;
            }
        });


        List<StickerView> result = new ArrayList<StickerView>();
        Entry entry;
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            entry = (Entry) itr.next();
            StickerView widget = entry.view.get();
            // Entries whose view has been collected are left out, so the list can be shorter than
            // size().
            if (widget != null) {
                result.add(widget);
            }
        }
        return result;
    }

    public List<Watermark> getItemsInOrder() {

        List<Entry> list = new ArrayList<Entry>(entries.values());
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry e1, Entry e2) {
                // Sorted by descending order, the reverse of getWidgetsInOrder, so the front item
                // comes first.
                return e2.order - e1.order;
            }
        });


        List<Watermark> result = new ArrayList<Watermark>();
        Entry entry;
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            entry = (Entry) itr.next();
            Watermark item = entry.item;
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    // Gives the entry an order above all current entries
    public void bringToFront(String uuid) {
        // For example, with orders 0 and 3 the entry gets 4. A single entry at order 0 gets 1, and
        // an unknown uuid changes nothing.
        int max = 0;
        for (Entry e : entries.values()) {
            max = Math.max(e.order, max);
        }

        Entry entry = entries.get(uuid);
        if (entry != null) {
            entry.order = max + 1;
        }
    }

    public static interface OnCountChangedListener {
        void onCountChanged(int newCount);
    }

}
