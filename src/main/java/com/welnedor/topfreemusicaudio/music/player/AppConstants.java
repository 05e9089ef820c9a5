/*
 * App-wide constants: feature switches, ad defaults, storage paths, the database name, test-device
 * IDs and broadcast action names. Other classes read them directly, for example
 * SettingsPreferences falls back to DEFAULT_REMOVE_ADS, and InAppPurchaseManager broadcasts
 * ACTION_REMOVE_ADS_PURCHASED.
 */
package com.welnedor.topfreemusicaudio.music.player;

public class AppConstants {

    public static final boolean LOG_ENABLED = false;
    public static final boolean INAPP_PURCHASE_ENABLED = false;
    public static final boolean TEST_DEVICES_ADS_ENABLED = true;
    public static final boolean DEFAULT_INTESTIAL_NEED_TO_SHOW = true;
    public static final boolean DEFAULT_ADS_NEED_TO_SHOW = true;
    /**
     * Value isRemoveAds returns when no purchase result has ever been stored, so a fresh install
     * shows ads.
     */
    public static final boolean DEFAULT_REMOVE_ADS = false;


    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    public static final long ADS_FETCH_DUARION = 1000L * 60L * 60L * 24L;

    public static final String DATABASE_NAME = "AudioMusicPlayer.db";
    public static final String ANDROID_DIRECTORY = "Android/data/";
    public static final String THUMBNAILS_DIRECTORY = ".thumbnails";
    public static final String STORAGE_SECONDARY = "SECONDARY_STORAGE";
    public static final String STORAGE_DIRECTORY = "/storage";
    public static final String STORAGE_EMULATED_DIRECTORY = "/storage/emulated";
    public static final String STORAGE_SDCARD1_DIRECTORY = "/storage/sdcard1";
    public static final String STORAGE_USBOTG_DIRECTORY = "/storage/usbotg";
    /**
     * String forms of the booleans, for places that store or compare text rather than boolean
     * values.
     */
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    public static final String EMPTY_ARRAY = "[]";
    public static final String COLON = ":";
    public static final String SPACE = " ";
    public static final String EMAIL = "contact@support.example";
    public static final String TEST_DEVICE_N = "2E968C604359DBB0BB617CC750EDB55D";
    public static final String TEST_DEVICE_P = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_LW = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_LB = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_CD = "2B711E83333465A03C89F5695390E60A";
    public static final String TEST_DEVICE_C = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_V = "9B46CCBE277E7CB141341DB5B18A94BB";

    /**
     * Holds the seven test-device constants in the order P, N, LW, LB, C, V, CD. Five of them
     * share one string, so only three distinct values appear.
     */
    public static final String[] TEST_DEVICES = new String[]{
            AppConstants.TEST_DEVICE_P,
            AppConstants.TEST_DEVICE_N,
            AppConstants.TEST_DEVICE_LW,
            AppConstants.TEST_DEVICE_LB,
            AppConstants.TEST_DEVICE_C,
            AppConstants.TEST_DEVICE_V,
            AppConstants.TEST_DEVICE_CD
    };

    public static final int GRID_COUNT = 2;

    public static final String ACTION_RENAME = "action.ACTION_RENAME";
    /**
     * Broadcast after a successful remove-ads purchase. Receivers must register for this exact
     * string to react to it.
     */
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";

}
