// Stand-in for the QQ GDT ad SDK (com.qq.e.*), which no registry serves: one native express ad,
// drawn as the placeholder ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.PlaceholderAd;

/**
 * Unlike the real SDK, render never fails here and reports success and exposure before returning,
 * even off screen.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        if (getChildCount() == 0) {
            float density = getResources().getDisplayMetrics().density;
            addView(PlaceholderAd.create(getContext(), new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }), new LayoutParams(size.width > 0 ? (int) (size.width * density) : LayoutParams.MATCH_PARENT,
                    size.height > 0 ? (int) (size.height * density) : LayoutParams.WRAP_CONTENT));
        }
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
