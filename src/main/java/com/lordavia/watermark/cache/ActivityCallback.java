/*
 * Base class for activity hooks: each hook is a no-op, and the two checks return false, so a
 * subclass overrides only what it needs.
 */
package com.lordavia.watermark.cache;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

public abstract class ActivityCallback {

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }


    public boolean isSupported(Context context) {
        return false;
    }

    public boolean isActive(Context context) {
        return false;
    }

    public void onFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onPermissionsRequested(Activity activity, String[] permissions) {
    }
}
