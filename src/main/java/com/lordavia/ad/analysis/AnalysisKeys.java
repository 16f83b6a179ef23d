/*
 * Turns an ad's name, position and type into a short analytics event key. Each string is mapped to
 * a short code through fixed if-else chains, and every result, misses included, is remembered in
 * one static map so that each distinct string is classified only once.
 */
package com.lordavia.ad.analysis;

import android.text.TextUtils;

import com.lordavia.ad.AdAppInfo;

import java.util.HashMap;

public class AnalysisKeys {
    /**
     * Created on first use. Keys carry a one-letter role prefix, "a" for name, "p" for position
     * and "t" for type, so the same string in two roles, such as "interstitial" as a position and
     * as a type, gets separate entries.
     */
    private static HashMap<String, String> keyCache;

    // Builds "<network>_<position>_<type>_ad_<event>"; null when any part has no short code.
    public static String buildEventKey(AdAppInfo adInfo, String event) {
        // adInfo must be non-null, because it is read without a check.
        String adName = adInfo.getAdName();
        String adType = adInfo.getAdType();
        String adPosition = adInfo.getAdPosition();
        // A null or empty part returns null before anything is cached.
        if(!TextUtils.isEmpty(adName) && !TextUtils.isEmpty(adType) && !TextUtils.isEmpty(adPosition)) {
            if(keyCache == null) {
                keyCache = new HashMap<>();
            }

            String nameCode;
            String positionCode;
            // containsKey is tested rather than get, so a cached null for an unknown name is
            // reused and not recomputed.
            if(!keyCache.containsKey("a" + adName)) {
                if("xiaomi".equals(adName)) {
                    nameCode = "xm";
                } else if("oppo".equals(adName)) {
                    nameCode = "op";
                } else if("gdt".equals(adName) || "qq".equals(adName)) {
                    nameCode = "gdt";
                } else if("admob".equals(adName)) {
                    nameCode = "adm";
                } else if("facebook".equals(adName)) {
                    nameCode = "fb";
                } else if("baidu".equals(adName)) {
                    nameCode = "bd";
                } else if("adhub".equals(adName)) {
                    nameCode = "adh";
                } else {
                    nameCode = null;
                }

                keyCache.put("a" + adName, nameCode);
            } else {
                nameCode = keyCache.get("a" + adName);
            }

            if(!keyCache.containsKey("p" + adPosition)) {
                if("splash".equals(adPosition)) {
                    positionCode = "sp";
                } else if("exit_menu".equals(adPosition)) {
                    positionCode = "em";
                } else if("main_banner".equals(adPosition)) {
                    positionCode = "mb";
                } else if("setting_page".equals(adPosition)) {
                    positionCode = "st";
                } else if("interstitial".equals(adPosition)) {
                    positionCode = "in";
                } else if("item_list".equals(adPosition)) {
                    positionCode = "lst";
                } else {
                    positionCode = null;
                }

                keyCache.put("p" + adPosition, positionCode);
            } else {
                positionCode = keyCache.get("p" + adPosition);
            }

            String typeCode;
            if(!keyCache.containsKey("t" + adType)) {
                if("interstitial".equals(adType)) {
                    typeCode = "i";
                } else if("banner".equals(adType)) {
                    typeCode = "b";
                } else if(adType.startsWith("native")) {
                    typeCode = "n";
                } else if("splash".equals(adType)) {
                    typeCode = "s";
                } else {
                    typeCode = null;
                }

                keyCache.put("t" + adType, typeCode);
            } else {
                typeCode = keyCache.get("t" + adType);
            }

            // Example: a known name with position "item_list", type "native_small" and event "imp"
            // gives "<nameCode>_lst_n_ad_imp". An unknown position gives null whatever the other
            // parts map to.
            return nameCode != null && positionCode != null?(typeCode == null?null:nameCode + "_" + positionCode + "_" + typeCode + "_ad_" + event):null;
        } else {
            return null;
        }
    }
}
