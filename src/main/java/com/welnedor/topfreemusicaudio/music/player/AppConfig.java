/*
 * Fixed settings for ads, the privacy policy and in-app billing. InAppPurchaseManager reads the
 * billing debug flag, the public key and the remove-ads product ID from here.
 */
package com.welnedor.topfreemusicaudio.music.player;

public class AppConfig {


    public static final String ADMOB_ADS_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String INTERSTITIAL_ADS_ID = "ca-app-pub-0000000000000000/1111111111";

    public static final String PRIVACY_POLICY = "https://privacy.example/privacy-policy.html";

    public static final int REQUEST_PURCHASES_ADS = 1001;

    public static final boolean INAPP_PURCHASE_DEBUG_ENABLED = false;

    // Public key handed to the in-app billing helper
    public static final String base64EncodedPublicKey = "";

    /**
     * Product ID that both the purchase callback and the inventory query compare against before
     * setting the remove-ads preference.
     */
    public static final String SKU_PREMIUM1 = "com.welnedor.topfreemusicaudio.music.player.removeads";
}
