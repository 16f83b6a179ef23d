/*
 * Lists FontEntry fonts and tracks one selected row. getViewType makes null items type 0, which
 * are left unbound, and real fonts type 1, which show the name in its own typeface, a check mark
 * and a local badge. selectFontByName finds a row by URI, or the "sans-serif" entry for an empty
 * name, and setSelectedPosition redraws both the new and the old row. addItem keeps the selection
 * on the same font when rows are inserted above it.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.common.adapter.BaseViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.cache.FontItem.FontEntry;
import com.lordavia.watermark.provider.TextMark;

import java.util.List;

public class FontAdapter extends BaseRecyclerAdapter {
    private Context context;

    /**
     * -1 means no font is selected; any other value is an adapter position.
     */
    private int selectedPosition = -1;
    public FontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_font_select, R.layout.item_font};
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new FontViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        FontEntry item = (FontEntry) getItem(position);
        FontViewHolder icon = (FontViewHolder) holder;
        int type = getItemViewType(position);
        if(type == 1) {
            icon.name.setText(item.name);

            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // whether or not they are selected.
            icon.checked.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // The typeface is resolved from the entry's URI on every bind, so each name is drawn
            // in its own font.
            Typeface typeface = TextMark.getTypeface(context, item.uri);
            icon.name.setTypeface(typeface);
            icon.localBadge.setVisibility(item.custom ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getViewType(int position) {
        return getItem(position) == null ? 0 : 1;
    }

    @Override
    public void addItem(int position, Object item) {
        super.addItem(position, item);
        // The selection moves down with its row.
        if (selectedPosition >= position) {
            selectedPosition++;
        }
    }

    public void setFonts(List<FontEntry> fonts) {
        setItems(fonts);
    }

    public void selectFontByName(String fontName) {
        // A null or empty name picks the entry named "sans-serif"; any other name must equal an
        // entry's URI. If nothing matches, the current selection is kept.
        boolean useDefault = TextUtils.isEmpty(fontName);
        for(int i = 0; i < getItemCount(); i++) {
            FontEntry entry = (FontEntry) getItem(i);
            if(entry == null) continue;
            if((useDefault && "sans-serif".equals(entry.name)) || (!useDefault && fontName.equals(entry.uri))) {
                // Also redraws the previously selected row.
                setSelectedPosition(i);
                break;
            }
        }

        // The bounds check skips the redraw when nothing is selected or the stored position is
        // past the end of the list.
        if(selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setSelectedPosition(int position) {
        int previous = this.selectedPosition;
        this.selectedPosition = position;

        notifyItemChanged(position);
        // The old row is redrawn only when it differs from the new one and a selection existed.
        if(previous != position && previous != -1) {
            notifyItemChanged(previous);
        }
    }

    public String getSelectedFontName() {
        // With no selection this returns null; otherwise it returns the selected entry's URI, not
        // its display name.
        if(selectedPosition < 0) return null;
        return ((FontEntry) getItem(selectedPosition)).uri;
    }

    private final class FontViewHolder extends BaseViewHolder {
        TextView name;
        View checked;
        View localBadge;

        FontViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_text);
            checked = itemView.findViewById(R.id.img_checked);
            localBadge = findView(R.id.img_local);
        }
    }
}
