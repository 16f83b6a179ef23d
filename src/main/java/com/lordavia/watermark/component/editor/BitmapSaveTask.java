/*
 * Writes one bitmap as a PNG file into a named folder under the app's internal files directory, on
 * a background thread. The result is the File, or null on failure, and subclasses receive it
 * through onPostExecute. The context is held weakly, so if it has been collected the save returns
 * null.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lordavia.watermark.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 将位图以 PNG 格式保存到应用文件目录的任务。
 */
abstract class BitmapSaveTask extends AsyncTask<Object, Object, File> {
    private WeakReference<Context> contextRef;
    private Bitmap bitmap;
    private String folderName;

    BitmapSaveTask(Context context, Bitmap bitmap, String folderName) {
        this.contextRef = new WeakReference<>(context);
        this.bitmap = bitmap;
        // An empty or null folder name falls back to Signature.
        this.folderName = TextUtils.isEmpty(folderName) ? "Signature" : folderName;
    }

    /**
     * Returns null when the context is gone or the folder or file cannot be written. The PNG format
     * ignores the quality value 90 because it is lossless.
     */
    protected File saveBitmap(Object[] params) {
        if (contextRef != null && contextRef.get() != null) {
            File path = new File(contextRef.get().getFilesDir(), folderName);
            // If the folder is missing and cannot be created, the save ends with null before any
            // file is opened.
            if (!path.exists() && !path.mkdirs()) {
                return null;
            }
            String fileName = StringUtils.createFileName(false, ".png");
            File file = new File(path, fileName);
            // Try-with-resources closes the stream on success, on a failed compress and on an
            // IOException alike.
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return file;
        }

        return null;
    }

    @Override
    protected File doInBackground(Object[] params) {
        return saveBitmap(params);
    }
}
