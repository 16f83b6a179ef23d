package com.lordavia.watermark.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskUtils {

    /**
     * A better <code>{@link AsyncTask#execute(Object...)}</code>, which takes the advantage of the
     * new executor new in API 11.
     *
     * @param <P>   the params type
     * @param <T>   the task type
     * @param task  the task
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(final T task) {
        // Passes a null params array.
        executeTask(task, (P[]) null);
    }

    /**
     * A better <code>{@link AsyncTask#execute(Object...)}</code>, which takes the advantage of the
     * new executor new in API 11.
     *
     * @param <P>    the params type
     * @param <T>    the task type
     * @param task   the task
     * @param params the params
     */
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(final T task, final P... params) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel, unlike the serial default of
            // execute() from API 11 on.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
