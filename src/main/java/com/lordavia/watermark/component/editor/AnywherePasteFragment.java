/*
 * Lets the user paste copies of one sticker by tapping inside a transparent overlay. newInstance
 * stores the sticker tag and an area rect in the arguments; initViews reads them, sizes and places
 * the mirror_mask view to that rect, and wires up the title bar. A touch listener on the overlay
 * records the latest touch point, and the click that follows passes that point to paste. paste
 * asks the editor callback to paste the sticker there and shows the running count. Cancel asks the
 * callback to cancel pasting for the tag, and save triggers the activity's back handling.
 */
package com.lordavia.watermark.component.editor;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.watermark.R;
import com.lordavia.watermark.component.BaseWatermarkFragment;

import java.util.Locale;

/**
 * 图章复制粘贴页面
 */
public class AnywherePasteFragment extends BaseWatermarkFragment {

    private View mirrorMask;

    private Rect rect;
    private String stickerTag;
    private TextView pasteCountText;
    /**
     * Last touch point on the overlay, in the overlay's own coordinates; paste resets both to -1
     * after each use.
     */
    private float touchX = 0;
    private float touchY = 0;
    private int pasteCount = 0;

    public AnywherePasteFragment() {
    }

    public static Fragment newInstance(String stickerTag, Rect rect) {
        Fragment fragment = new AnywherePasteFragment();
        Bundle args = new Bundle();
        args.putString("sticker_tag", stickerTag);
        args.putParcelable("_rect", rect);
        fragment.setArguments(args);
        return fragment;
    }

    private void paste(float x, float y) {
        // Because of the x > 0 and y > 0 check, a click with no fresh touch since the last paste,
        // where both values are -1, pastes nothing and leaves the count unchanged.
        if (getEditorCallback() != null && x > 0 && y > 0) {
            getEditorCallback().pasteSticker(stickerTag, x, y);
            this.touchX = -1;
            this.touchY = -1;
            pasteCount++;
            pasteCountText.setText(String.format(Locale.getDefault(), "%d", pasteCount));
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) findView(R.id.action_title);
        title.setText(R.string.stamp_copy);
        pasteCountText = (TextView) findView(R.id.tv_stamp_size);
        mirrorMask = findView(R.id.mirror_mask);
        View btnHistory = findView(R.id.action_history);
        if (btnHistory != null) {
            btnHistory.setVisibility(View.GONE);
        }
        final ImageView btnCancel = (ImageView) findView(R.id.action_back);
        btnCancel.setImageResource(R.drawable.ic_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEditorCallback() != null) {
                    getEditorCallback().cancelPaste(stickerTag);
                }
            }
        });
        findView(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        rect = getArguments().getParcelable("_rect");
        stickerTag = getArguments().getString("sticker_tag");

        // Only a rect with positive width and height moves the overlay; otherwise the overlay
        // keeps the size given by the layout.
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;
            mirrorMask.setLayoutParams(lp);
        }

        mirrorMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paste(touchX, touchY);
            }
        });
        mirrorMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // Returning false leaves the touch to the view's normal handling, so the click
                // listener still fires after this has stored the point.
                return false;
            }
        });
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "图章复制粘贴界面");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anywherepaste;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }
}
