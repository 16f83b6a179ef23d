package com.lordavia.watermark.adapter;

import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.common.adapter.BaseRecyclerAdapter;

/**
 * Base for lists that hold native feed ad slots; the listener may be null.
 */
public abstract class AdBaseAdapter extends BaseRecyclerAdapter {
    private NativeFeedAd adListener;

    public void setAdListener(NativeFeedAd listener) {
        adListener = listener;
    }

    public NativeFeedAd getAdListener() {
        return adListener;
    }

    public void setFeedAd(NativeFeedAd feedAd) {
        setAdListener(feedAd);
    }

    public NativeFeedAd getFeedAd() {
        return getAdListener();
    }
}
