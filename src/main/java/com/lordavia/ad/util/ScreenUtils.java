/*
 * Returns the screen width in pixels. From API 17 it takes the real display size, which includes
 * system decor areas. On older versions it falls back to the resources' display metrics.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取屏幕宽度（像素）
 */
public class ScreenUtils {
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = null;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            } else if (context instanceof Activity){
                display = ((Activity) context).getWindowManager().getDefaultDisplay();
            }
            if (display != null) {
                Point size = new Point();
                display.getRealSize(size);
                return size.x;
            }
            // Zero means no display could be found.
            return 0;
        } else {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
