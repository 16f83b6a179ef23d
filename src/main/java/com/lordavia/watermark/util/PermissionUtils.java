/*
 * Reports whether a runtime permission is granted, choosing the check that gives a real answer for
 * the app's target SDK.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {

    public static final boolean hasPermission(Context context, String permission) {
        // Target-SDK < 23 -> Context.checkSelfPermission() on 23+ always returns GRANTED
        // So in that case PermissionChecker.checkSelfPermission() is used instead
        int targetSDK = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // If the package lookup fails, targetSDK stays 0, which sends the check down the
            // PermissionChecker branch.
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            targetSDK = pkgInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSDK >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    return true;
            } else {
                if (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                    return true;
            }
            return false;
        }
        // Before API 23 permissions are granted at install time, so the method reports true
        // without checking.
        return true;
    }
}
