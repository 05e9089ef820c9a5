/*
 * Builds ad-server URLs by prefixing the ads.server system property. The strings are joined once
 * at class load, so later changes to BASE_API_CALL do not reach them.
 */
package com.welnedor.topfreemusicaudio.music.player;

public class SyncConstants {

    public static String BASE_API_CALL = System.getProperty("ads.server", "");

    /**
     * Format string with two %s slots, filled in order with the advertisement ID and the target
     * URL.
     */
    public static String REDIRECT_BANNER_URL = BASE_API_CALL + "MoreApp/load_ads.php?advertisement_id=%s&target_url=%s";
    public static final String ARRAY_KEY = "MoreApp";
    public static final String GET_ADS_JSON_URL = BASE_API_CALL + "MoreApp/get_ads_json.php?get_ads";
    public static final String GET_ADS_JSON_BASE_URL = BASE_API_CALL + "MoreApp/";

}
