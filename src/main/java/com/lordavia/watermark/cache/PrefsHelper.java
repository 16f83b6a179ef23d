/*
 * Holds the app's default SharedPreferences behind a static instance and stores the current
 * version code and a quote-loaded flag. initialize must run before getInstance, which returns null
 * until then; each initialize call replaces the instance.
 */
package com.lordavia.watermark.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    private static PrefsHelper instance;
    private SharedPreferences prefs;


    private PrefsHelper(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new PrefsHelper(context);
    }

    public void setVersionCode(int versionCode) {
        // Nothing in this class reads the version code back.
        prefs.edit().putInt("APP_CURRENT_VERSION_CODE", versionCode).apply();
    }

    public void setQuoteLoaded(boolean quoteLoaded) {
        prefs.edit().putBoolean("_key_quote_loaded", quoteLoaded).apply();
    }

    public boolean isQuoteLoaded() {
        // Returns false until setQuoteLoaded has stored a value.
        return prefs.getBoolean("_key_quote_loaded", false);
    }
}
