/*
 * Thin wrappers over android.util.Log.d; the one-argument form logs under the tag "Logging".
 */
package com.welnedor.topfreemusicaudio.music.player.visualizer.util;

import android.util.Log;

public final class Logging {

	private static final String TAG = "Logging";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
