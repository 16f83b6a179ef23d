package com.lordavia.watermark.cache;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class FragmentCallbacks extends ActivityCallback {

    private static FragmentCallbacks instance;

    /**
     * Created on first call; later calls return the same instance.
     */
    public static final FragmentCallbacks getInstance() {
        if (instance == null) {
            instance = new FragmentCallbacks();
        }
        return instance;
    }

    /**
     * No-op hooks for subclasses to fill in.
     */
    public void onFragmentActivity(FragmentActivity activity) {
    }

    public void onAttachContext(Context context) {
    }
}
