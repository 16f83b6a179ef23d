// Stand-in for the pro-version purchase check (a billing service, not rebuilt): it always answers unpaid.
package com.lordavia.core.util;

import android.content.Context;

public class ProVersionHelper {

    public static boolean isPro(Context context) {
        return false;
    }
}
