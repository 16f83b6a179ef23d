/*
 * Singleton that extends the base activity hooks and adds app sharing plus a send-data switch. The
 * switch is a boolean in the default SharedPreferences under "_key_send_data", read and written
 * through the two accessors. The base checks are not overridden, so isSupported and isActive still
 * return false.
 */
package com.lordavia.watermark.cache;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.lordavia.watermark.share.ShareHelper;

public class FragmentCallbacks extends ActivityCallback {

    private static FragmentCallbacks instance;

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static final FragmentCallbacks getInstance() {
        if (instance == null) {
            instance = new FragmentCallbacks();
        }
        return instance;
    }

    /**
     * Shares the app through the share provider.
     */
    public void shareApp(FragmentActivity activity) {
        // Delegates all sharing work to the ShareHelper singleton.
        ShareHelper.getInstance().shareApp(activity);
    }

    /**
     * The send-data switch is always shown.
     */
    public boolean canShowSendData(Context context) {
        return true;
    }

    public boolean isSendDataEnabled(Context context) {
        // Returns false until setSendDataEnabled has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_key_send_data", false);
    }

    public void setSendDataEnabled(Context context, boolean enabled) {
        // apply() writes to disk in the background, but the in-memory preferences update at once,
        // so a following isSendDataEnabled call sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("_key_send_data", enabled).apply();
    }

    public void onAttachContext(Context context) {
    }
}
