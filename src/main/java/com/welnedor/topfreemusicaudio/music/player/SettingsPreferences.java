/*
 * Static getters and setters over one private SharedPreferences file for install time, first-run
 * state, ad display switches and the remove-ads purchase flag. Each setter opens the file, writes
 * one key and commits synchronously. Each getter supplies its own default for a key that has never
 * been written. InAppPurchaseManager writes REMOVE_ADS, and other code reads it through
 * isRemoveAds.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {

    /**
     * Every method uses this one file, so each key string must be unique across the class.
     */
    private static final String PREFS = "player_pref";
    private static final String CURRENT_INSTALL = "current_install";
    private static final String IS_FIRST = "is_first";
    private static final String IS_ADS_FETCH = "is_ads_fetch";


    public static void setCurrentInstallTime(Context context, long cTime) {
        SharedPreferences settings;
        SharedPreferences.Editor prefEditor;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        settings = context.getSharedPreferences(
                SettingsPreferences.PREFS, 0);
        prefEditor = settings.edit();
        prefEditor.putLong(SettingsPreferences.CURRENT_INSTALL,
                cTime);
        // commit writes to disk on the calling thread before returning, so a read right after sees
        // the new value.
        prefEditor.commit();
    }

    public static long getCurrentInstallTime(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(
                SettingsPreferences.PREFS, 0);
        // Returns 0 when no install time has been stored.
        return settings.getLong(SettingsPreferences.CURRENT_INSTALL, 0);
    }

    public static void setFirstTimeUser(Context context, boolean status) {
        SharedPreferences settings;
        SharedPreferences.Editor prefEditor;
        settings = context.getSharedPreferences(
                SettingsPreferences.PREFS, 0);
        prefEditor = settings.edit();
        prefEditor.putBoolean(SettingsPreferences.IS_FIRST,
                status);
        prefEditor.commit();
    }

    public static boolean isFirstTimeUser(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        // Defaults to true, so a user counts as first-time until setFirstTimeUser(context, false)
        // is called.
        return preferences.getBoolean(IS_FIRST, true);
    }


    public static void setSponserAdsFetch(Context context, boolean status) {
        SharedPreferences settings;
        SharedPreferences.Editor prefEditor;
        settings = context.getSharedPreferences(
                SettingsPreferences.PREFS, 0);
        prefEditor = settings.edit();
        prefEditor.putBoolean(SettingsPreferences.IS_ADS_FETCH,
                status);
        prefEditor.commit();
    }

    public static boolean isSponserAdsFetch(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        // Defaults to true until setSponserAdsFetch stores false.
        return preferences.getBoolean(IS_ADS_FETCH, true);
    }

    /**
     * Public so other classes can refer to the key directly.
     */
    public static final String IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";
    public static void setBannerAdsNeedToShow(Context context, boolean status) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean(IS_ADS_NEEDS_TO_SHOW, status);
        prefEditor.commit();
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        // Banner ads count as wanted until false is stored.
        return preferences.getBoolean(IS_ADS_NEEDS_TO_SHOW, true);
    }

    /**
     * Written by InAppPurchaseManager both after a purchase and after each inventory query, so the
     * query result can overwrite an earlier true.
     */
    public static final String REMOVE_ADS = "remove_ads";
    public static void setRemoveAds(Context context, boolean status) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean(REMOVE_ADS, status);
        prefEditor.commit();
    }

    public static boolean isRemoveAds(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(PREFS, 0);
        // Without a stored value this returns AppConstants.DEFAULT_REMOVE_ADS.
        return preferences.getBoolean(REMOVE_ADS, AppConstants.DEFAULT_REMOVE_ADS);
    }

}
