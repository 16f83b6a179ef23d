/*
 * A single shared instance answers channel and flag questions from string and boolean resources.
 * Every channel check compares getChannel against a fixed name, so all of them follow the one
 * resource. openStore and openApp try a market uri and fall back to the matching web store page.
 * sendFeedback opens a mail chooser.
 */
package com.lordavia.core.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.BoolRes;

import com.lordavia.watermark.R;

/**
 * Build channel and feature flags, read from the settings in res/values/common.xml. Until
 * initialize runs, the channel is xiaomi and every flag is off.
 */
public class AppConfig {
    /**
     * Created on the first getInstance call and never reset, so every caller shares the stored
     * context.
     */
    private static AppConfig instance;
    /**
     * Null until initialize; flag and getChannel check it before touching resources.
     */
    private Context context;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the argument, so passing an activity does not tie
     * the singleton to it. Calling this again replaces the stored context.
     */
    public static void initialize(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    private boolean flag(@BoolRes int id) {
        // True only when a context is set and the resource is true.
        return context != null && context.getResources().getBoolean(id);
    }

    public String getChannel() {
        return context == null ? "xiaomi" : context.getString(R.string.config_channel);
    }

    public boolean isShareEnabled() {
        return flag(R.bool.config_share_enabled);
    }

    public boolean isGooglePlay() {
        return "google_play".equals(getChannel());
    }

    public boolean isRemoveAdEnabled() {
        return flag(R.bool.config_remove_ad_enabled);
    }

    public boolean isAdButtonEnabled() {
        return flag(R.bool.config_ad_button_enabled);
    }

    public boolean isNativeAdEnabled() {
        return flag(R.bool.config_native_ad_enabled);
    }

    public boolean isTutorialEnabled() {
        return flag(R.bool.config_tutorial_enabled);
    }

    public boolean hasMoreApps() {
        return flag(R.bool.config_more_apps);
    }

    public boolean isLite() {
        return flag(R.bool.config_lite);
    }

    public boolean isExtraEnabled() {
        return flag(R.bool.config_extra_enabled);
    }

    public boolean isFacebook() {
        return "facebook".equals(getChannel());
    }

    public boolean isXiaomi() {
        // Also true before initialize, because getChannel then returns xiaomi.
        return "xiaomi".equals(getChannel());
    }

    public boolean isQq() {
        return "qq".equals(getChannel());
    }

    public boolean isQqDirect() {
        // Needs both the qq channel and the flag; on any other channel the flag alone is ignored.
        return isQq() && flag(R.bool.config_qq_direct);
    }

    public boolean showBannerInEditor() {
        return flag(R.bool.config_banner_in_editor);
    }

    public boolean skipBannerAd() {
        return flag(R.bool.config_skip_banner_ad);
    }

    public boolean useEditorBannerPosition() {
        return flag(R.bool.config_editor_banner_position);
    }

    /**
     * The app's store page; the web page when no store app is installed.
     */
    public void openStore(Context context, String packageName) {
        openUri(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * The store's search for the given app or developer name.
     */
    public void openApp(Context context, String name) {
        // Uri.encode escapes the name for the query, so "Photo Tools" becomes "Photo%20Tools".
        openUri(context, "market://search?q=" + Uri.encode(name),
                "https://play.google.com/store/search?q=" + Uri.encode(name));
    }

    private void openUri(Context context, String uri, String webUri) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Retries the same intent, with its flags, with the web address, so a browser can take
            // it.
            context.startActivity(intent.setData(Uri.parse(webUri)));
        }
    }

    /**
     * A mail to the given address, its text naming the app and its version.
     */
    public void sendFeedback(Activity activity, String email, String subject, String appName,
                             String versionCode, String versionName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The text starts with two line breaks, leaving space above a closing line of the form
        // "appName versionName (versionCode)".
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + appName + " " + versionName + " (" + versionCode + ")");
        // The chooser is titled with the subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
