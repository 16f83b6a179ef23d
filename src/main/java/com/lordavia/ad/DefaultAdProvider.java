/*
 * Supplies the adapter and the credentials for each platform name that initAds asks about.
 * "xiaomi" maps to XiaomiAdProvider and "qq" or "gdt" to QqAdProvider; any other name gets a null
 * adapter, so initAds skips it. createAdParams builds a new AdParams on each call from the fields
 * below; for an unknown platform the result stays empty, and isEmpty reports true for it.
 */
package com.lordavia.ad;

import com.lordavia.ad.adapter.AdFactory;
import com.lordavia.ad.qq.QqAdProvider;
import com.lordavia.ad.xiaomi.XiaomiAdProvider;

public class DefaultAdProvider implements AdManager.AdProvider {
    private String xiaomiAppId="YOUR_XIAOMI_APP_ID";
    private String xiaomiAppKey="";
    private String xiaomiBannerId="YOUR_XIAOMI_BANNER_ID";
    private String xiaomiItemListId="YOUR_XIAOMI_ITEM_LIST_ID";
    private String xiaomiExitMenuId ="YOUR_XIAOMI_EXIT_MENU_ID";
    private String xiaomiSecret="YOUR_XIAOMI_SECRET";
    private String xiaomiSettingPageId="YOUR_XIAOMI_SETTING_PAGE_ID";
    private String xiaomiSplashId="YOUR_XIAOMI_SPLASH_ID";

    private String qqAppId ="YOUR_QQ_APP_ID";
    private String qqBannerId ="YOUR_QQ_BANNER_ID";
    private String qqItemListId ="YOUR_QQ_ITEM_LIST_ID";
    private String qqSettingPageId ="YOUR_QQ_SETTING_PAGE_ID";
    private String qqSecret ="YOUR_QQ_SECRET";
    private String qqSplashId ="YOUR_QQ_SPLASH_ID";
    @Override
    public AdFactory createAdapter(String adPlatform) {
        if ("xiaomi".equals(adPlatform)) {
            return new XiaomiAdProvider();
        } else if ("qq".equals(adPlatform) || "gdt".equals(adPlatform)) {
            return new QqAdProvider();
        }
        // A null return tells initAds to register nothing for this platform.
        return null;
    }

    @Override
    public AdParams createAdParams(String adPlatform) {
        AdParams adParams = new AdParams();
        if ("xiaomi".equals(adPlatform)) {
            adParams.setAppId(xiaomiAppId);
            adParams.setAppKey(xiaomiAppKey);
            adParams.setExitMenuId(xiaomiExitMenuId);
            adParams.setItemListId(xiaomiItemListId);
            adParams.setAppSecret(xiaomiSecret);
            // The item list and exit menu ids are stored both as fields and as slot ids, so
            // callers can read them either way.
            adParams.putSlotId("item_list",xiaomiItemListId);
            adParams.putSlotId("exit_menu",xiaomiExitMenuId);
            // One banner id serves both the editor and the main banner slots.
            adParams.putSlotId("editor_banner",xiaomiBannerId);
            adParams.putSlotId("main_banner",xiaomiBannerId);
            adParams.putSlotId("setting_page",xiaomiSettingPageId);
            adParams.putSlotId("splash",xiaomiSplashId);
        } else if ("qq".equals(adPlatform)||"gdt".equals(adPlatform)) {
            adParams.setAppId(qqAppId);
            adParams.setExitMenuId(qqBannerId);
            adParams.setAppSecret(qqSecret);
            adParams.setItemListId(qqItemListId);
            adParams.putSlotId("main_banner", qqBannerId);
            adParams.putSlotId("setting_page", qqSettingPageId);
            adParams.putSlotId("splash", qqSplashId);
        }
        return adParams;
    }
}
