package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;

/**
 * A feed variant that always requests a single ad and sizes it from sizeType.
 */
public class QqNativeMiddleAd extends QqNativeListAd {

    public QqNativeMiddleAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName("qq");
        setAdType("native_middle");
    }

    /**
     * Unlike the parent, this recomputes the size on every request. The default width is 320 dp,
     * or adWidth when that is nonzero.
     */
    @Override
    protected ADSize getAdSize(Context context) {
        int width;
        int height = 100;
        if (getAdWidth() == 0) {
            width = 320;
        } else {
            width = getAdWidth();
        }

        if (sizeType == 3) {// 中图ADSize(300, 260)
            height = 260;
            width = 300;
            setAdType("native_middle");
        } else if (sizeType== 1) {//大图ADSize(300, 340)
            height = 340;
            width = 300;
            setAdType("native_big");
        } else if (sizeType== 5 && getAdWidth() > 0) {//高为宽的4/3
            width = getAdWidth();
            height = (int) (width * 4 / 3F);
            setAdType("native_big");
        }
        return new ADSize(width, height);
    }

    @Override
    public void attachContainer(ViewGroup container, int adCount) {
        // The requested count is ignored: exactly one ad is always requested.
        super.attachContainer(container, 1);
    }

    @Override
    public void bindAd(ViewGroup container, int position) {
        // After binding, a pending requested flag is cleared and the load time is recorded.
        super.bindAd(container, position);
        if (isRequested()) {
            markLoadTime();
            markNotRequested();
        }
    }
}
