/*
 * Supplies a photo path by index, so pagers need not hold the list.
 */
package com.lordavia.watermark.component.fragments;

public interface PhotoSource {

    String getPhotoPath(int index);
}
