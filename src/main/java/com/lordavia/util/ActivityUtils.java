/*
 * Static helpers: isSupported returns false for every context, and showDialog performs no action.
 */
package com.lordavia.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class ActivityUtils {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static void showDialog(FragmentActivity activity, int requestCode, boolean noFeedback) {

    }
    
}
