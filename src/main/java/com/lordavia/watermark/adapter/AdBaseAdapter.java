package com.lordavia.watermark.adapter;

import com.lordavia.ad.adapter.NativeFeedAd;
import com.lordavia.common.adapter.BaseRecyclerAdapter;

/**
 * Base for lists that hold native feed ad slots; the feed ad may be null.
 */
public abstract class AdBaseAdapter extends BaseRecyclerAdapter {
    private NativeFeedAd feedAd;

    public void setFeedAd(NativeFeedAd ad) {
        feedAd = ad;
    }

    public NativeFeedAd getFeedAd() {
        return feedAd;
    }
}
