package com.lordavia.ad.adapter;

import android.view.ViewGroup;

/**
 * A native ad rendered into a container.
 */
public interface NativeAdSurface {
    void setContainer(ViewGroup container) throws Exception;

    void setListener(NativeAdListener listener);

    void onLoaded();

    void close();

    interface NativeAdListener {
        /**
         * -1 means ads were (re)loaded and the list should bind again.
         */
        void onAdChanged(int state);
    }
}
