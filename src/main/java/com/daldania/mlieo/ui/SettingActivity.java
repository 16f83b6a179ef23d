/*
 * Builds the settings screen and places one native ad in it. onCreate inflates the layout, routes
 * the back button and two rows to onClick, shows the version code, and requests a Tencent native
 * express ad. The ad listener puts the first returned ad view into the info-flow container and
 * keeps it in mNativeAD. onDestroy releases that view and the helper's ad. The other listener
 * callbacks only log.
 */
package com.daldania.mlieo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldania.mlieo.R;
import com.lordavia.watermark.component.SActivity;
import com.daldania.mlieo.ad.helper.InformationFlowHelper;
import com.daldania.mlieo.ad.util.Tool;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Settings screen with a back button, two links to SActivity and a native ad in the info-flow
 * container.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout mInfoFlowLayout;
    private String TAG = "SETTING";
    /**
     * Holds the ad view taken from the latest onADLoaded. It stays null until an ad arrives, which
     * is why onDestroy checks it before destroying.
     */
    private NativeExpressADView mNativeAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mInfoFlowLayout = findViewById(R.id.fl_infoFlow_layout);
        findViewById(R.id.rl_yinsi).setOnClickListener(this);
        findViewById(R.id.rl_user).setOnClickListener(this);
        findViewById(R.id.iv_onBack).setOnClickListener(this);
        TextView tv_version_code = findViewById(R.id.tv_version_code);
        // The version code gets a "V" prefix, so a code of 12 is shown as "V12".
        tv_version_code.setText("V" + Tool.getVersionCode(this));
        // The ad request starts as soon as the screen is built. The container is made visible only
        // once a non-empty ad list arrives.
        showTencentInfoFlow(mInfoFlowLayout, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both entries open SActivity and differ only in their title and "flg" extras.
        switch (v.getId()) {
            case R.id.iv_onBack:
                finish();
                break;
            case R.id.rl_yinsi:
                intent = new Intent(this, SActivity.class);
                intent.putExtra("title", "隐私声明");
                intent.putExtra("flg", 1);
                startActivity(intent);
                break;
            case R.id.rl_user:
                intent = new Intent(this, SActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("flg", 2);
                startActivity(intent);
                break;
        }
    }

    public void showTencentInfoFlow(final FrameLayout adLayout, Activity activity) {
        // FULL_WIDTH with AUTO_HEIGHT makes the ad fill the container's width while its height
        // follows the rendered content. Results come back through this listener after loadAD.
        NativeExpressAD ad = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "tencent NoAD : code " + adError.getErrorCode() + " message = " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                Log.e(TAG, "tencent onADLoaded = " + adList.size());
                // On an empty list the container keeps its layout visibility, and mNativeAD keeps
                // whatever it held before.
                if (adList != null && adList.size() > 0) {
                    adLayout.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                // Only the first ad is used. removeAllViews drops any earlier ad view, so the
                // container holds at most one.
                mNativeAD = adList.get(0);
                adLayout.removeAllViews();
                // Rendering is started before the view is attached. Its outcome arrives in
                // onRenderSuccess or onRenderFail, which only log.
                mNativeAD.render();
                adLayout.addView(mNativeAD); // 广告加载到container中
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                Log.e(TAG, "tencent onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                Log.e(TAG, "tencent onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADCloseOverlay");
            }
        });
        ad.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // Asks for a single ad, matching the use of index 0 in onADLoaded.
        ad.loadAD(1);
    }

    private void loadInformationFlowAd() {
        float adWidth = Tool.px2dip(this, Tool.getScreenWidth(this));
        InformationFlowHelper.create(getApplicationContext()).showPangolinInfoFlow(mInfoFlowLayout, this, adWidth, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the helper's ad and then the Tencent ad view. The null check covers screens closed
        // before any ad loaded.
        InformationFlowHelper.create(this).destroy();
        if (mNativeAD != null) {
            mNativeAD.destroy();
        }
    }

}
