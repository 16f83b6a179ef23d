/*
 * Turns a key into a localized string resource of the app, falling back to the key itself.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class ResourceUtils {
    public static final String getLocalizedString(Context context, String value) {
        if (TextUtils.isEmpty(value)) return null;

        // Lookup is by lowercased name: "Save" finds the string resource named save; null or empty
        // input gives null.
        final String key = value.toLowerCase();
        final int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            // no key found, return original
            return value;
        }
        // return localized string
        try {
            return context.getResources().getString(id);
        } catch (Resources.NotFoundException nfe) {
            // no translation found; return original string
            return value;
        }
    }
}
