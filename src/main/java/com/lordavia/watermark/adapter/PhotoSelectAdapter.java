/*
 * Shows a photo grid with a footer for null items and supports choosing several photos by adapter
 * position. Selection is shown only while selection mode is on, and turning the mode off clears
 * it. removeSelected deletes the chosen rows in ascending order so that earlier removals don't
 * shift the positions still to be removed.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;

import com.lordavia.common.adapter.BasePhotoAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoSelectAdapter extends BasePhotoAdapter {
    private boolean selectionMode = false;
    /**
     * Stores positions rather than items, so they only match the right rows while the list is not
     * changed by other means.
     */
    protected Set<Integer> selectedPositions = new HashSet<>();
    public PhotoSelectAdapter(Context context, int cellWidth) {
        super(context, cellWidth);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_photo, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        if(viewType == 0) {
            return new PhotoViewHolder(view);
        }else {
            return new BaseViewHolder(view);
        }
    }

    @Override
    protected void onBindPhotoHolder(PhotoViewHolder holder, int position) {
        if(holder.checkedView != null) {
            // The check appears only in selection mode, for a selected position, and only when the
            // layout has a check view.
            holder.checkedView.setVisibility(isSelectionMode() && selectedPositions.contains(position)? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getViewType(int position) {
        if(getItem(position) == null)return 1;
        return 0;
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        // Turning the mode off empties the selection; turning it on keeps any positions already
        // chosen.
        if(!isSelectionMode()) {
            selectedPositions.clear();
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public <T> List<T> getSelectedItems() {
        List items = new ArrayList();
        // HashSet order is arbitrary, so the items are not guaranteed to come back in list order.
        Integer[] positions = selectedPositions.toArray(new Integer[selectedPositions.size()]);
        for(int i = 0; i < positions.length; i++) {
            items.add(getItem(positions[i]));
        }
        return items;
    }

    /**
     * Only the set changes here; the row is not redrawn, so its check mark updates on its next
     * bind.
     */
    public void toggleSelection(int position) {
        if(selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        }else {
            selectedPositions.add(position);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void removeSelected() {
        List<Integer> list = new ArrayList<>(selectedPositions);
        // Subtraction is enough for the comparison because positions are non-negative and small.
        Collections.sort(list, new Comparator() {
            public int compareIntegers(Integer number1, Integer number2)
            {
                return number1 - number2;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIntegers((Integer) lhs, (Integer) rhs);
            }
        });

        // Each removal shifts the following positions down by one
        int offset = 0;
        // For example, with {2, 5, 7} selected, the loop removes 2, then 4 (5 - 1), then 5 (7 -
        // 2), each time hitting the originally chosen photo.
        for(Integer position : list) {
            removeItem(position - offset);
            offset++;
        }

        // The stored positions no longer refer to valid rows after the removals, so they are
        // cleared.
        selectedPositions.clear();
    }

}
