/*
 * Contract with three operations: shareApp for an activity, a boolean isSupported for a context,
 * and getIntentText for an intent.
 */
package com.lordavia.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ShareProvider {

    void shareApp(Activity activity);

    boolean isSupported(Context context);

    String getIntentText(Intent intent, Context context);
}
