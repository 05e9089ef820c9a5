package com.welnedor.topfreemusicaudio.music.player.moreapp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnedor.topfreemusicaudio.music.player.SettingsPreferences;
import com.welnedor.topfreemusicaudio.music.player.SyncConstants;
import com.welnedor.topfreemusicaudio.music.player.moreapp.model.SponsorAdItem;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the sponsor apps from the ad server and keeps the last list fetched on the device.
 */
public class AdsSpotManager {

	private static final String TAG = "AdsSpotManager";
	private static final String PREFS = "sponsor_ads";
	private static final String ADS_JSON = "ads_json";

	/**
	 * Fetches in the background, since the caller runs on the main thread.
	 */
	public static void pushAddAdsSpot(final Context context) {
		ThreadExecutorUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				fetchAds(context);
			}
		});
	}

	/**
	 * Returns the kept sponsor apps, fetching first when none are kept. Empty when there are none
	 * and the fetch fails.
	 */
	public static ArrayList<SponsorAdItem> getSponsorAdsList(Context context) throws Exception {
		JSONArray array = new JSONArray(context.getSharedPreferences(PREFS, 0).getString(ADS_JSON, "[]"));
		if (array.length() == 0 && fetchAds(context)) {
			array = new JSONArray(context.getSharedPreferences(PREFS, 0).getString(ADS_JSON, "[]"));
		}
		ArrayList<SponsorAdItem> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String iconurl = item.getString("iconurl");
			// Icon paths may be given relative to the server's MoreApp folder.
			if (!iconurl.startsWith("http")) {
				iconurl = SyncConstants.GET_ADS_JSON_BASE_URL + iconurl;
			}
			list.add(new SponsorAdItem(item.getString("title"), item.getString("category"), iconurl,
					item.getString("redirect_link")));
		}
		return list;
	}

	/**
	 * Reads the array under SyncConstants.ARRAY_KEY and keeps it. On success the fetch flag is
	 * cleared, so the app start does not fetch again until it sets the flag.
	 */
	private static boolean fetchAds(Context context) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SyncConstants.GET_ADS_JSON_URL).openConnection();
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
				connection.disconnect();
			}
			JSONArray array = new JSONObject(sb.toString()).getJSONArray(SyncConstants.ARRAY_KEY);
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
			editor.putString(ADS_JSON, array.toString());
			editor.commit();
			SettingsPreferences.setSponserAdsFetch(context, false);
			return true;
		} catch (Exception e) {
			Log.d(TAG, "fetch ads failed: " + e);
			return false;
		}
	}
}
