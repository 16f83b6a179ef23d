/*
 * Logging entry points; the one-argument info and error forms pass the fixed tag AppLog to the
 * two-argument forms.
 */
package com.lordavia.watermark.util;

public final class AppLogger {
    public static void info(String message) {
        info("AppLog", message);
    }

    public static void info(String tag, String message) {
    }

    public static void error(String message) {
        error("AppLog", message);
    }

    public static void error(String tag, String message) {
    }

}
