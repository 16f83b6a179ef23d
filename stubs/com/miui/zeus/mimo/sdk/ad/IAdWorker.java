// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.*), which no registry serves: one ad worker.
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void load(String unitId) throws Exception;

    void load(String unitId, int count) throws Exception;

    void loadAndShow(String unitId) throws Exception;

    boolean isReady() throws Exception;

    void show() throws Exception;

    View updateAdView(View convertView, int index) throws Exception;

    void recycle() throws Exception;
}
