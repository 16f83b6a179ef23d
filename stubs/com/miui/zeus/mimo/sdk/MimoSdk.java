// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.*), which no registry serves: the ad service
// is not rebuilt, so init has nothing to set up.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class MimoSdk {
    public static void init(Context context, String appId, String appKey, String appToken) {
    }
}
