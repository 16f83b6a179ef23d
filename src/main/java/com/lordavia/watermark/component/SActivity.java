/*
 * A full-screen WebView that shows one bundled HTML page, chosen by the "flg" extra: 1 loads
 * privacy.html, 2 loads agreement.html, and any other value leaves the view blank. onCreate builds
 * the layout in code, configures the WebView and installs a client that keeps http(s) links inside
 * the view and hands other schemes to the system. Back walks the page history first, and onDestroy
 * wipes cookies and tears the WebView down.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class SActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    /**
     * Copied from the "flg" extra in onCreate; 0 when the extra is absent.
     */
    private int flag = 0;

    /**
     * Closes the screen when this activity is used as a click listener.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        flag = intent.getIntExtra("flg", 0);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        webView = new WebView(this);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(webView, lp);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局

        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        // The screen density picks the default zoom: hdpi, xhdpi and tv use FAR, mdpi uses MEDIUM,
        // ldpi uses CLOSE, and any other density, such as xxhdpi, keeps MEDIUM.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_TV:
                zoomDensity = ZoomDensity.FAR;
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);
        // This replaces the SINGLE_COLUMN layout set above, because the last call wins. Several
        // other settings here are also set twice with the same value.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache lives in the app's private cache directory.
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabaseEnabled(true);


        webSettings.setJavaScriptEnabled(true);

        // The two checks are independent, and only the values 1 and 2 load a page.
        if (flag == 1) {
            webView.loadUrl("file:///android_asset/privacy.html");
        }
        if (flag == 2) {
            webView.loadUrl("file:///android_asset/agreement.html");
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);

                    // Any scheme containing "http", https included, reloads in this view. Others,
                    // such as mailto: or tel:, go to an outside app in a new task. Returning true
                    // tells the WebView the url has been handled.
                    if (!uri.getScheme().contains("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } catch (Exception e) {
                    // A uri with no scheme, where getScheme returns null, or an outside app that
                    // cannot be found lands here. The screen closes and the WebView is told to
                    // handle the url itself.
                    e.printStackTrace();
                    finish();
                    return false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cookies are cleared from the process-wide CookieManager store, so other WebViews in the
        // app lose theirs too. CookieSyncManager is created and synced for older platforms.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // The WebView is taken out of the layout and destroyed, and the field is cleared so the
        // destroyed activity no longer holds it.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history steps back in the WebView instead of leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // Otherwise back calls onBackPressed, which finishes the activity, and the key is then
        // also passed to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
