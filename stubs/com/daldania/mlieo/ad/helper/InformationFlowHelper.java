// Stand-in for the Pangolin feed-ad helper (an ad service, not rebuilt): it shows no ad.
package com.daldania.mlieo.ad.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class InformationFlowHelper {

    public static InformationFlowHelper create(Context context) {
        return new InformationFlowHelper();
    }

    public void showPangolinInfoFlow(FrameLayout container, Activity activity, float adWidthDp, int adHeightDp) {
    }

    public void destroy() {
    }
}
