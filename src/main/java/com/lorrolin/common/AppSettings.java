/*
 * Builds the app-wide Settings on the first request by copying five string resources into it, then
 * returns that same object on every later call.
 */
package com.lorrolin.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's one Settings, read once from the string resources that ship with the app.
 */
public class AppSettings {
    /**
     * Null until the first getInstance call; the object is shared and mutable, so a change one
     * caller makes is seen by all.
     */
    private static Settings settings;

    /**
     * Synchronized so two threads cannot both build an instance; only the first caller's context
     * is ever read.
     */
    public static synchronized Settings getInstance(Context context) {
        if (settings == null) {
            Resources resources = context.getResources();
            settings = new Settings();
            settings.homeScreenActivityPath = resources.getString(R.string.home_screen_activity_path);
            settings.mainCoreActivity = resources.getString(R.string.main_core_activity);
            settings.saveShareImageActivityPath = resources.getString(R.string.save_share_image_activity_path);
            settings.currentAdInfo.adMobInterstitialAdUnit = resources.getString(R.string.ad_interstitial_unit);
            settings.currentAdInfo.adMobRewardedAdUnit = resources.getString(R.string.ad_rewarded_unit);
        }
        return settings;
    }
}
