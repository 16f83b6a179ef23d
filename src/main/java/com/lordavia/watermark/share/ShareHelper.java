/*
 * Share actions for the app: shareApp sends plain text through a chooser and uses the provider's
 * text only when isSupported is true. getInstance hands out one shared instance.
 */
package com.lordavia.watermark.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.core.share.ShareProvider;
import com.lordavia.watermark.R;

public class ShareHelper implements ShareProvider {
    private static ShareProvider instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ShareProvider getInstance() {
        if (instance == null){
            instance = new ShareHelper();
        }
        return instance;
    }

    @Override
    public void shareApp(Activity activity) {
        // A plain-text share of the app's store address, unless the provider supplies the text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, isSupported(activity) ? getIntentText(intent, activity)
                : activity.getString(R.string.app_name) + " market://details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    @Override
    public boolean isSupported(Context context) {

        // Reports false, so shareApp always sends the app name followed by a market link built
        // from the package name.
        return false;
    }

    @Override
    public String getIntentText(Intent intent, Context context) {
        return "";
    }
}
