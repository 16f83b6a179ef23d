/*
 * Builds a settings-style page with links to more apps, rating, feedback and ad removal, plus a
 * data-sending switch and a native ad. initViews wires the buttons to onClick, sets their
 * visibility from AppConfig and FragmentCallbacks, and then loads the ad. loadAd picks the ad
 * source from the AppConfig build flags and places it in the ad container. updateAdVisibility
 * decides whether that container and the remove-ad button show, and onDestroy closes the ad kept
 * in adView.
 */
package com.lordavia.watermark.component.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.NativeAd;
import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.base.BaseFragment;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.utils.RateUtils;
import com.lordavia.util.ActivityUtils;
import com.lordavia.watermark.R;
import com.lordavia.watermark.cache.FragmentCallbacks;

public class GetMoreFragment extends BaseFragment implements View.OnClickListener {

    private Switch sendDataSwitch;
    private View removeAdView;
    /**
     * Stays null when ad creation throws before assignment; onDestroy checks for that.
     */
    private NativeAd adView = null;

    public static final Fragment newInstance() {
        return new GetMoreFragment();
    }

    /**
     * The first matching build flag wins. Any exception is printed and swallowed, so a failed ad
     * leaves the rest of the page working.
     */
    private void loadAd() {
        ViewGroup adContainer = findView(R.id.ad_container);
        AdManager adManager = AdManager.getInstance();
        try {
            if (AppConfig.getInstance().isFacebook()) {
                String unit = adManager.getAdParams("facebook").getSlotId("setting_page");
                adView = adManager.createNativeAdView("facebook", getActivity(), unit);
                adView.setSizeType(3);
                adContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ad_background,
                        getContext().getTheme()));
            } else if (AppConfig.getInstance().isXiaomi()) {
                String unit = adManager.getAdParams("xiaomi").getSlotId("setting_page");
                adView = adManager.createNativeAdView("xiaomi", getActivity(), unit);
            } else if (AppConfig.getInstance().isQq()) {
                // QQ direct builds use the item-list id with createNativeView. Other QQ builds use
                // the settings-page slot with size type 3, as Facebook does.
                if (AppConfig.getInstance().isQqDirect()) {
                    String key = adManager.getAdParams("qq").getItemListId();
                    adView = AdManager.getInstance().createNativeView("qq", getActivity(), key);
                } else {
                    String unit = adManager.getAdParams("qq").getSlotId("setting_page");
                    adView = adManager.createNativeAdView("qq", getActivity(), unit);
                    adView.setSizeType(3);
                }
                // For QQ the container wraps its content and is centred horizontally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                adContainer.setLayoutParams(params);
            } else {
                String key = adManager.getDefaultParams().getItemListId();
                adView = adManager.createDefaultNativeAd(getActivity(), key);
            }
            adView.setAdPosition("setting_page");
            adView.setContainer(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both flags must hold; updateAdVisibility uses this to decide whether the ad area can show at
     * all.
     */
    private boolean isAdEnabled() {
        return AppConfig.getInstance().hasMoreApps() && AppConfig.getInstance().isLite();
    }

    @Nullable
    @Override
    protected void initViews(final Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.get_more);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        View more = findView(R.id.btn_get_more_app);
        boolean hasMoreApps = AppConfig.getInstance().hasMoreApps();
        boolean isLite = AppConfig.getInstance().isLite();
        // The expression reduces to hasMoreApps alone, so isLite does not change the result.
        if (hasMoreApps && isLite || hasMoreApps){
            more.setVisibility(View.VISIBLE);
        }else {
            more.setVisibility(View.GONE);
        }
        more.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);
        findView(R.id.btn_feedback).setOnClickListener(this);

        removeAdView = findView(R.id.btn_remove_ad);
        removeAdView.setOnClickListener(this);

        sendDataSwitch = findView(R.id.switch_send_data);
        // The switch appears only when FragmentCallbacks allows it. The listener stores the
        // switch's state both ways.
        if (FragmentCallbacks.getInstance().canShowSendData(getContext())) {
            sendDataSwitch.setVisibility(View.VISIBLE);

            // The stored state is applied before the listener is attached, so this setChecked call
            // does not write it back.
            sendDataSwitch.setChecked(FragmentCallbacks.getInstance().isSendDataEnabled(getContext()));
            sendDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FragmentCallbacks.getInstance().setSendDataEnabled(getActivity(), isChecked);
                }
            });
        } else {
            sendDataSwitch.setVisibility(View.GONE);
        }

        // Runs after removeAdView is assigned, since updateAdVisibility reads it.
        updateAdVisibility();

        loadAd();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "获取更多");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_more;
    }

    public void updateAdVisibility() {
        // With ads enabled, a supported context hides both the ad container and the remove-ad
        // button, and an unsupported one shows both. With ads disabled only the button is hidden,
        // and the container keeps its layout visibility.
        if (isAdEnabled()) {
            boolean supported = ActivityUtils.isSupported(getContext());
            findView(R.id.ad_container).setVisibility(supported ? View.GONE : View.VISIBLE);
            removeAdView.setVisibility(supported ? View.GONE : View.VISIBLE);
        } else {
            removeAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_request_coupon) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://coupon.example/"));
            startActivity(intent);
        } else if (v.getId() == R.id.btn_download_directly) {
            AppConfig.getInstance().openStore(getContext(), "com.lordavia.photo.watermark.pro");
        } else if (v.getId() == R.id.btn_get_more_app) {
            // Picks the name passed to openApp: "M.T Player" for non-lite builds with extras
            // enabled, otherwise "LordaVia Tech".
            String appName = (AppConfig.getInstance().isExtraEnabled() && ! AppConfig.getInstance().isLite()) ? "M.T Player" : "LordaVia Tech";
            AppConfig.getInstance().openApp(getContext(), appName);
        } else if (v.getId() == R.id.btn_rate) {
            RateUtils.rateApp(getActivity());
        } else if (v.getId() == R.id.btn_feedback) {
            AppConfig.getInstance().sendFeedback(getActivity(), "support@mail.example", getString(R.string.send_mail),
                    "WaterMark", Integer.toString(40), "2.07");
        } else if (v.getId() == R.id.btn_remove_ad) {
            getCallback().removeAd();
        } else if (v.getId() == R.id.btn_consume_ad) {
            ActivityUtils.showDialog(getActivity(), R.id.container, false);
        }
    }

    @Override
    public void onDestroy() {
        // The ad is closed after the base class teardown; adView can be null when loadAd failed.
        super.onDestroy();
        if (adView != null) {
            adView.close();
        }
    }
}
