// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.*), which no registry serves: ads are served
// only after init with an app id.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

public class MimoSdk {
    private static String appId;

    public static void init(Context context, String appId, String appKey, String appToken) {
        MimoSdk.appId = appId;
    }

    public static boolean isSdkReady() {
        return !TextUtils.isEmpty(appId);
    }
}
