/*
 * Builds the home screen: gallery, capture, share, more-apps, ad, remove-ad and tutorial buttons,
 * plus an optional native ad. Most clicks are forwarded to the host callback, and no click does
 * anything when there is none. Visibility of the share, tutorial and ad views comes from AppConfig
 * flags; updateAdVisibility recomputes the ad views on every onResume, where the native ad
 * controller built in initViews is also refreshed, and onDestroy closes that controller.
 */
package com.lordavia.watermark.component.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.ad.adapter.NativeAdSurface;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.base.BaseFragment;
import com.lordavia.core.config.AppConfig;
import com.lordavia.util.ActivityUtils;
import com.lordavia.watermark.R;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private NativeAd adController;
    private View removeAdButton;
    private ViewGroup adContainer;
    private View adButton;


    public static final Fragment newInstance() {
        return new MainFragment();
    }

    /**
     * More is always shown; share is shown, and only then given a click listener, when sharing is
     * enabled or the build is the Google Play one.
     */
    private void initButtons() {
        View moreButton = findView(R.id.btn_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);

        View shareButton = findView(R.id.btn_share);
        if (AppConfig.getInstance().isShareEnabled() || AppConfig.getInstance().isGooglePlay()) {
            shareButton.setOnClickListener(this);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 观看教学视频
     */
    private void openTutorialVideo() {
        // The YouTube app intent is tried first; if no activity can handle it, the web URL for the
        // same video opens instead.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:BpUZpvw6nMU"));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=BpUZpvw6nMU"));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        adButton = findView(R.id.btn_ad);
        removeAdButton = findView(R.id.btn_remove_ad);

        adButton.setOnClickListener(this);
        removeAdButton.setOnClickListener(this);

        adContainer = findView(R.id.ad_container);
        findView(R.id.btn_gallery).setOnClickListener(this);
        findView(R.id.btn_capture).setOnClickListener(this);

        View tutorialButton = findView(R.id.btn_tutorial);
        tutorialButton.setOnClickListener(this);

        initButtons();
        initCommonViews();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "主界面");
        // The native ad is set up only when the config enables it and the layout has an ad
        // container. The slot id comes from the "facebook" ad params under "setting_page". Any
        // exception during setup is caught and printed, so the screen still opens without an ad.
        if (AppConfig.getInstance().isNativeAdEnabled() && adContainer != null) {
            try {
                String unitId = AdManager.getInstance().getAdParams("facebook").getSlotId("setting_page");
                adController = AdManager.getInstance().createNativeAdView("facebook", getActivity(), unitId);
                adController.setShowCount(1);
                adController.setSizeType(3);
                adController.setAutoRefresh(true);
                adController.setListener(new NativeAdSurface.NativeAdListener() {
                    @Override
                    public void onAdChanged(int count) {
                        // The listener can fire after the fragment is detached, when getContext()
                        // is null, so that case returns early.
                        if (!isAdded())
                            return;
                        if (adContainer != null)
                            adContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ad_background));
                    }
                });
                adController.setContainer(adContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tutorialButton.setVisibility(AppConfig.getInstance().isTutorialEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Only in Google Play builds with remove-ad enabled does ActivityUtils.isSupported decide the
     * remove-ad button and ad container: true hides both, false shows both; otherwise they keep
     * their current visibility. The ad button is hidden when its flag is off; when on, it is shown
     * everywhere except Google Play builds where isSupported returns true.
     */
    public void updateAdVisibility() {
        if (AppConfig.getInstance().isGooglePlay()) {
            if (AppConfig.getInstance().isRemoveAdEnabled()) {
                boolean supported = ActivityUtils.isSupported(getContext());
                removeAdButton.setVisibility(supported ? View.GONE : View.VISIBLE);
                if (adContainer != null)
                    adContainer.setVisibility(supported ? View.GONE : View.VISIBLE);
            }
        }

        if (AppConfig.getInstance().isAdButtonEnabled()) {
            int visibility = View.VISIBLE;
            if (AppConfig.getInstance().isGooglePlay()) {
                boolean supported = ActivityUtils.isSupported(getContext());
                visibility = supported ? View.GONE : View.VISIBLE;
                adButton.setVisibility(visibility);
            } else {
                adButton.setVisibility(View.VISIBLE);
            }
        } else {
            adButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a callback every click is ignored, including the ad and tutorial buttons that do
        // not use it.
        if (getCallback() == null)
            return;

        if (v.getId() == R.id.btn_gallery) {
            getCallback().openAlbums(1);
        } else if (v.getId() == R.id.btn_capture) {
            getCallback().capturePhoto(4);
        } else if (v.getId() == R.id.btn_share) {
            getCallback().shareApp();
        } else if (v.getId() == R.id.btn_more) {
            getCallback().showMoreApps();
        } else if (v.getId() == R.id.btn_ad) {
            AdManager.getInstance().showAd(getActivity());
        } else if (v.getId() == R.id.btn_tutorial) {
            openTutorialVideo();
        } else if (v.getId() == R.id.btn_remove_ad) {
            getCallback().removeAds();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller is closed and its listener cleared, dropping its reference to this
        // fragment's anonymous listener.
        if (adController != null) {
            adController.close();
            adController.setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls onLoaded on the controller and then recomputes the ad views, so config
        // or isSupported changes made while away take effect.
        if (adController != null) {
            adController.onLoaded();
        }
        updateAdVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
