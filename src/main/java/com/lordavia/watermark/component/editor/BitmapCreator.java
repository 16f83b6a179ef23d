/*
 * Produces a bitmap of the given width and height at a scale factor.
 */
package com.lordavia.watermark.component.editor;

import android.graphics.Bitmap;

interface BitmapCreator {
    Bitmap create(int w, int h, float scale);
}
