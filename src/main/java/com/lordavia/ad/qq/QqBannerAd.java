/*
 * Wraps the SDK BannerView as a BannerAd tagged gdt, banner and main_banner. load stores the
 * placement id, builds the view on first use, adds it to this container and starts a request. The
 * listener turns SDK callbacks into the base class's logging and failure hooks. refresh destroys
 * the view, so the next load builds a new one with the posId current at that time; an existing
 * view keeps the id it was built with.
 */
package com.lordavia.ad.qq;

import android.content.Context;

import com.lordavia.ad.adapter.BannerAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class QqBannerAd extends BannerAd {
    private BannerView bannerView;
    private String posId;

    public QqBannerAd(Context context) {
        super(context);
        setAdName("gdt");
        setAdType("banner");
        setAdPosition("main_banner");
    }

    /**
     * Builds the view once and later calls reuse it, until refresh destroys it. Without an
     * activity nothing is built and bannerView stays null.
     */
    private void createBannerView() {
        if (bannerView == null) {
            if (getActivity() == null) return;
            bannerView = new BannerView(getActivity(), ADSize.BANNER, getAdAppId(), posId);
            // Asks the SDK to rotate the banner by itself with a refresh interval of 30, so
            // callers need not call load again to change ads.
            bannerView.setRefresh(30);
            bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onADClicked() {
                    super.onADClicked();
                    logClick();
                }

                @Override
                public void onADExposure() {
                    super.onADExposure();
                    logImpression();
                }

                @Override
                public void onADReceiv() {
                    // A received ad logs one request and one load. onNoAD logs the request on
                    // failure, so each outcome logs exactly one request.
                    logRequest();
                    logLoaded();
                }

                @Override
                public void onNoAD(AdError error) {
                    notifyFailed();
                    logRequest();
                    // Only these two codes are logged as errors. Every failure still calls
                    // notifyFailed and counts the request.
                    if (error.getErrorCode() == 3001 || error.getErrorCode() == 3003) {
                        logError();
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void load(String posId) {
        // posId has to be stored before createBannerView, which passes it to the BannerView
        // constructor. If the view already exists, the new id is not applied to it.
        this.posId = posId;
        createBannerView();
        addView(bannerView);
        bannerView.loadAD();
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {
        // Setting the field to null is what makes the next load build a fresh view. pause and
        // resume leave the view as it is.
        if (bannerView != null) bannerView.destroy();
        bannerView = null;
    }
}
