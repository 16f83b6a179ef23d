/*
 * Static helpers for app information and screen sizes: the version code from the package manager,
 * px-to-dp conversion, and screen width taken from ScreenUtils.
 */
package com.daldania.mlieo.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lordavia.ad.util.ScreenUtils;

public class Tool {

    /**
     * The installed version code, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static float px2dip(Context context, float px) {
        // Divides by the display density, so 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
