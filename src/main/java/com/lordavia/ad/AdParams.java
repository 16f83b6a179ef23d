/*
 * Holds one platform's credentials (app id, key, secret, item list and exit menu ids) plus a map
 * from slot type to slot id. getSlotId returns null for a type that was never put, and getBannerId
 * reads the "main_banner" slot. initAds uses isEmpty to decide whether the provider must supply
 * fresh params.
 */
package com.lordavia.ad;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdParams {
    private String appId;
    private String appKey;
    private String exitMenuId;
    private String appSecret;
    private String itemListId;
    private Map<String, String> slotIds = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void putSlotId(String type, String slotId) {
        slotIds.put(type, slotId);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getItemListId() {
        return itemListId;
    }

    public void setItemListId(String itemListId) {
        this.itemListId = itemListId;
    }

    public String getExitMenuId() {
        return exitMenuId;
    }

    public void setExitMenuId(String exitMenuId) {
        this.exitMenuId = exitMenuId;
    }

    public String getSlotId(String type) {
        if (slotIds.containsKey(type)) {
            return slotIds.get(type);
        }
        return null;
    }

    public String getBannerId() {
        return getSlotId("main_banner");
    }

    /**
     * True only when every string field is null or empty and no slot id was put.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appId) && TextUtils.isEmpty(appKey) && TextUtils.isEmpty(exitMenuId) && TextUtils.isEmpty(appSecret) && TextUtils.isEmpty(itemListId) && slotIds.size() == 0;
    }
}
