// Stand-in for the maker's analytics service (Firebase based, not rebuilt here): it writes the
// screens and events to the log instead of sending them.
package com.lordavia.analytics.firebase;

import android.app.Activity;
import android.util.Log;

import com.lordavia.ad.analysis.AnalysisLogger;

public class LordaviaAnalyticsService implements AnalysisLogger {
    private static LordaviaAnalyticsService instance;

    public static LordaviaAnalyticsService getInstance() {
        if (instance == null) {
            instance = new LordaviaAnalyticsService();
        }
        return instance;
    }

    public void viewScreen(Activity activity, String screenName) {
        Log.d("Analytics", "screen " + screenName);
    }

    @Override
    public void log(String eventKey) {
        Log.d("Analytics", "event " + eventKey);
    }
}
