/*
 * Toast state is static and shared by every caller: one Handler, bound to the looper of whichever
 * thread first loads the class, runs one hide task. Each show first removes the pending hide, so a
 * new message restarts the timer instead of being cut short by an earlier one.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/*
Reuses a single Toast and cancels it after a short delay that depends on the requested duration.
 */
public class ToastUtils {
    private static Toast toast;
    private static Toast lastToast;
    private static Handler handler;
    private static Runnable hideToastTask;

    static {
        // the Handler needs a Looper on the current thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.prepare();
        }
        handler = new Handler();
        hideToastTask = new Runnable() {
            @Override
            public void run() {
                if (null != toast) toast.cancel();
                if (null != lastToast) lastToast.cancel();
            }
        };
    }

    /**
     * A null context throws here, unlike the CharSequence overload, which returns silently; a
     * non-positive duration becomes LENGTH_SHORT.
     */
    public static void showToast(Context context, int resId, int duration) throws NullPointerException {
        if(context == null)throw new NullPointerException("The context is null!");
        if (duration <= 0) {
            duration = Toast.LENGTH_SHORT;
        }
        showToastInternal(context, context.getResources().getString(resId), duration);
    }

    public static void showToast(Context context, CharSequence message, int duration) {
        showToastInternal(context, message, duration);
    }

    private static void showToastInternal(Context context, CharSequence message, int duration) {
        if (null == context)
            return;

        handler.removeCallbacks(hideToastTask);

        // LENGTH_LONG hides after 3000 ms, anything else after 1000 ms.
        long delay = Toast.LENGTH_LONG != duration ? 1000 : 3000;

        // The Toast is built once with the first caller's context and duration; later calls only
        // replace the text, so their duration only picks the hide delay.
        if (null == toast) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        handler.postDelayed(hideToastTask, delay);
        toast.show();
    }
}
