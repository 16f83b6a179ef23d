/*
 * Navigation and app-level actions that the photo-browsing fragments ask of their host.
 * BaseWatermarkActivity implements all of them, some as aliases of another and several with empty
 * bodies.
 */
package com.lordavia.watermark.component;

import com.lordavia.watermark.provider.ResourceItem;

public interface PhotoActions {
    void onItemSelected(ResourceItem item, int requestType);

    void onCameraRequested(int code);

    void onTextChanged(String content);

    void onSeekChanged(int p, int i);

    void popFragment();

    void showMoreItems();

    void shareApp();

    void onStickerSelected(int stickerRes);

    void onDataReset();

    void openAlbums(int requestType);

    void capturePhoto(int code);

    void showMoreApps();

    void removeAds();

    void removeAd();

    void showPhotoPager(int photoCount, int position);

    void editPhoto(String uri);
}
