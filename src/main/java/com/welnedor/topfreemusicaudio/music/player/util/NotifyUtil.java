/*
 * Builds the one playback notification from CooApplication's current song, as custom RemoteViews
 * whose buttons send broadcasts built by getBroadcast. show posts the notification or replaces it,
 * and dismiss cancels it. The manager field is only set inside show. A dismiss before any show, or
 * after show returned early for lack of a song, does nothing. getInstance creates the single
 * shared instance on first use.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.WelcomeActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;

/**
 * 通知栏播放控制：歌曲名、歌手、专辑图片，上一首、播放/暂停、下一首。
 * The buttons send the same broadcasts as the widgets' buttons.
 */
public class NotifyUtil {

    /**
     * Every show uses this id, so a new call replaces the earlier notification instead of adding a
     * second one.
     */
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "play";
    private static NotifyUtil instance = null;
    private NotificationManager manager;

    public static NotifyUtil getInstance() {
        if (instance == null) {
            instance = new NotifyUtil();
        }
        return instance;
    }

    /**
     * Posts or refreshes the notification for the current song. bitmap may be null, then the
     * default album picture shows. While ongoing is true the notification cannot be swiped away.
     * The play/pause button follows the player itself.
     */
    public void show(Context context, Bitmap bitmap, boolean ongoing) {
        Music music = CooApplication.getCurrentMusic();
        // With no current song, nothing is posted and any earlier notification stays as it was.
        if (music == null)
            return;
        // The application context keeps the views and intents from holding the calling screen.
        Context ctx = context.getApplicationContext();
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; creating one that already exists with this id
            // keeps its user settings, so repeating this on each show is harmless. Low importance
            // means no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.notification_play);
        views.setTextViewText(R.id.notify_title, music.getTitle());
        views.setTextViewText(R.id.notify_artist, music.getArtist());
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.notify_album, bitmap);
        } else {
            views.setImageViewResource(R.id.notify_album, R.drawable.default_album_identify);
        }
        // The button shows the player's state when show is called; show must run again after a
        // play or pause for the icon and action to flip.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.notify_play, android.R.drawable.ic_media_pause);
            views.setOnClickPendingIntent(R.id.notify_play, getBroadcast(ctx, SystemUtil.ACTION_PAUSE));
        } else {
            views.setImageViewResource(R.id.notify_play, android.R.drawable.ic_media_play);
            views.setOnClickPendingIntent(R.id.notify_play, getBroadcast(ctx, SystemUtil.ACTION_PLAY));
        }
        views.setOnClickPendingIntent(R.id.notify_previous, getBroadcast(ctx, SystemUtil.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.notify_next, getBroadcast(ctx, SystemUtil.ACTION_NEXT));

        // The launcher's own intent brings the app's task forward as it was left.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(ctx, WelcomeActivity.class);
        // NEW_TASK is required to start an activity from outside one, as a notification tap does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // setContent makes the RemoteViews the whole collapsed layout, and setOngoing(ongoing)
        // controls whether the notification can be swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(views)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(ongoing);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void dismiss() {
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    private PendingIntent getBroadcast(Context ctx, String action) {
        // All buttons use request code 0. Their intents differ by action, so each action gets its
        // own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        return PendingIntent.getBroadcast(ctx, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
