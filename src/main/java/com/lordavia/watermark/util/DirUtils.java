/*
 * Picks a per-app storage directory and changes file permissions by running the shell chmod
 * command; the two methods share no state.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DirUtils {
    public static File getAppDir(Context context, String dirname) {
        File file = null;
        // The external files directory is used only when storage is mounted and that path exists
        // as a directory; otherwise getDir returns the app's private internal directory, creating
        // it if needed.
        if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            file = context.getExternalFilesDir(dirname);
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        file = context.getDir(dirname, Context.MODE_PRIVATE);
        return file;
    }

    public static boolean chmod(String mod, File fl) {
        if (!fl.exists()) {
            return false;
        }
        String cmd = "chmod -R " + mod + " " + fl.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        InputStream errorStream = null;
        Process process = null;
        try {
            process = runtime.exec(cmd);
            errorStream = process.getErrorStream();
            // Success is judged by the error stream alone: the first read waits until chmod writes
            // an error byte or closes the stream, and end of stream counts as success; the exit
            // code is not checked.
            if (errorStream.read() == -1) {
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                }
            }
            // Closes the process's other streams too.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
