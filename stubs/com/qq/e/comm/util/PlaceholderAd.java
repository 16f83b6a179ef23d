// Stand-in for the QQ GDT ad SDK (com.qq.e.*): the ad service is not rebuilt; every request is
// answered on the main thread with this placeholder view, or with an error when it can't be served.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlaceholderAd {
    /**
     * Null when an ad can be served: the app id and placement id are set and a network is up.
     */
    public static AdError check(Context context, String appId, String posId) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new AdError(3003, "network unavailable");
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            return new AdError(5004, "no ad for this placement");
        }
        return null;
    }

    /**
     * A solid amber box with the word "Ad"; the Xiaomi ad stand-in shows it too.
     */
    public static TextView create(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFFFC107);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        view.setOnClickListener(onClick);
        return view;
    }
}
