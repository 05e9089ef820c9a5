/*
 * Static helpers called from activities. They check connectivity against the active network, open
 * the more-apps screen with a slide-in animation, show an about dialog built from the package's
 * version name, and hand a URL to whichever app handles ACTION_VIEW.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.welnedor.topfreemusicaudio.music.player.Activity.MoreAppActivity;

/**
 * Helpers for the side menu and the network check.
 */
public class AppUtils {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // yet connected also returns false.
        return info != null && info.isConnected();
    }

    public static void moreAppClicked(Activity activity) {
        activity.startActivity(new Intent(activity, MoreAppActivity.class));
        // Must come right after startActivity to apply to this transition; 0 gives the leaving
        // activity no exit animation.
        activity.overridePendingTransition(R.anim.slide_right_in, 0);
    }

    // Shows the app name, its version and the contact address.
    public static void showAbout(Activity activity) {
        // Stays empty if the package lookup fails, so the dialog still shows, with a blank
        // version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(activity.getString(R.string.about_message, version, AppConstants.EMAIL))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void launchUrl(Activity activity, String url) {
        try {
            // If no installed app can handle the URI, the exception is only logged and the user
            // sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
