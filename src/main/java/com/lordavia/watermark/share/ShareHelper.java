package com.lordavia.watermark.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.core.share.ShareProvider;

public class ShareHelper implements ShareProvider {
    private static ShareProvider instance;

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static ShareProvider getInstance() {
        if (instance == null){
            instance = new ShareHelper();
        }
        return instance;
    }

    @Override
    public void onActivity(Activity activity) {

    }

    @Override
    public boolean isSupported(Context context) {

        // Always reports sharing as unsupported, whatever the context.
        return false;
    }

    @Override
    public String getIntentText(Intent intent, Context context) {
        return "";
    }
}
