/*
 * Shows a list of text watermarks, one row per TextMark, using a single row layout with the text,
 * a remove button and an edit button. The marks come in through setMarks. Each row draws its text
 * in the mark's font. The buttons are shown or hidden according to the mark's flags and the
 * adapter's showDelete setting. In compact mode the row drops its padding, centres the text and
 * leaves the colours alone; otherwise it applies the mark's text and background colours. Every
 * button click goes to one shared listener, which passes it on to the base adapter's
 * childClickListener.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseItemAdapter;
import com.lordavia.common.adapter.ItemViewHolder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.provider.TextMark;

import java.util.List;

/**
 * 文本水印编辑列表
 */

public class TextMarkAdapter extends BaseItemAdapter {

    /**
     * Kept so onBindViewHolder can resolve each mark's typeface.
     */
    private Context context;
    private boolean compact = false;//是否简洁模式
    /**
     * Both preset backgrounds are read once in the constructor. They are only used for marks that
     * have no background of their own.
     */
    private int darkBackgroundColor = 0;
    private int lightBackgroundColor = 0;
    /**
     * Read at bind time, so a change made through setShowDelete shows only on rows that are bound
     * again afterwards.
     */
    private boolean showDelete = false;//是否显示删除图标

    private View.OnClickListener clickListener;

    public TextMarkAdapter(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
        // One listener serves both buttons of every row, so childClickListener has to tell rows
        // and buttons apart from the clicked view alone. Clicks are dropped while it is null.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) childClickListener.onChildClick(v);
            }
        };

        // Passing a null theme resolves the colours without theme attributes.
        Resources resources = context.getResources();
        darkBackgroundColor = ResourcesCompat.getColor(resources, R.color.preview_mark_background_dark, null);
        lightBackgroundColor = ResourcesCompat.getColor(resources, R.color.preview_mark_background_light, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // The same listener instance goes on both buttons of every row. The clicked view is
        // therefore the only thing that tells rows and buttons apart.
        vh.removeButton.setOnClickListener(clickListener);
        vh.editButton.setOnClickListener(clickListener);

        TextView textView = vh.titleView;
        // compact is fixed by the constructor, so no row ever needs its padding or gravity put
        // back.
        if (compact) { //简洁模式下隐藏内边距
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
        }
        // The cast holds only while every item is a TextMark, which is what setMarks supplies.
        TextMark textMark = (TextMark) getItem(position);
        textView.setText(textMark.getText());

        // Each non-compact branch sets both the text colour and the background. A recycled row
        // therefore never keeps the colours of the mark it showed before.
        if (!compact) { //简洁模式不显示背景和色彩
            if (textMark.isUseBackground()) {
                textView.setTextColor(textMark.getTextColor());
                textView.setBackgroundColor(textMark.getTextBackgroundColor());
            } else {
                // Only an exact Color.WHITE matches here. A near-white or translucent white colour
                // goes to the else branch and gets one of the preset backgrounds.
                if (textMark.getTextColor() == Color.WHITE) {
                    textView.setTextColor(Color.DKGRAY);
                    textView.setBackgroundColor(0);
                } else {
                    textView.setTextColor(textMark.getTextColor());
                    // The value d.b returns for the text colour picks the background: 0.8 or more
                    // selects darkBackgroundColor, anything below selects lightBackgroundColor.
                    if(com.flask.colorpicker.d.b(textMark.getTextColor()) >= 0.8) {
                        textView.setBackgroundColor(darkBackgroundColor);
                    }else{
                        textView.setBackgroundColor(lightBackgroundColor);
                    }
                }
            }
        }

        Typeface typeface = TextMark.getTypeface(context, textMark.getTextFacePath());
        textView.setTypeface(typeface);
        // A mark that is not deletable still shows its remove button while showDelete is true. The
        // edit button depends on isEditable alone.
        vh.removeButton.setVisibility((textMark.isDeletable() || showDelete) ? View.VISIBLE:View.GONE);

        vh.editButton.setVisibility(textMark.isEditable() ? View.VISIBLE:View.GONE);
    }

    public void setMarks(List<TextMark> marks) {
        setItems(marks);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int[] getItemLayouts() {
        return new int[]{ R.layout.item_text_mark_edit };
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one layout, so type 0 always picks the single entry of getItemLayouts.
        return 0;
    }

    /**
     * Caches the three child views once per inflated row, so binding does no view lookups.
     */
    private final class ViewHolder extends ItemViewHolder {
        TextView titleView;
        View removeButton,editButton;

        ViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_text);
            this.removeButton = itemView.findViewById(R.id.img_remove);
            this.editButton = itemView.findViewById(R.id.img_edit);
        }

    }
}
