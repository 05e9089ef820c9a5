/*
 * Keeps a white home-screen music widget in step with the player state in CooApplication and maps
 * its buttons to broadcasts. onUpdate inflates widget_four_white once per instance, fills title,
 * album art and a play button that matches whether the player is playing, attaches the previous,
 * next and art clicks, and pushes to the given ids. onReceive runs onUpdate with no ids when views
 * is null, then applies the single change a player broadcast names and pushes it to all instances
 * of this provider. onDisabled stores currentPosition and playback progress through
 * MusicPreference.
 */
package com.welnedor.topfreemusicaudio.music.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.WelcomeActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;

import java.lang.ref.SoftReference;

import static com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication.currentPosition;
import static com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication.mediaPlayer;

public class Widget4x1White extends AppWidgetProvider {

    /**
     * One RemoteViews per instance, filled by onUpdate. Each onReceive branch edits it further and
     * pushes the full object, so earlier edits in the same call travel with it.
     */
    private RemoteViews views;
    /**
     * Holds only the click target just built. It is attached at once, and no later code reads it.
     */
    private  PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Each broadcast reaches a new instance and each push below replaces the whole widget, so
        // the views start from the whole state of onUpdate, which pushes nothing for no ids.
        if (views == null) {
            onUpdate(context, awm, new int[0]);
        }
        // Unmatched actions fall through to super.onReceive at the end, which dispatches framework
        // widget events such as deletion and disabling.
        String action = intent.getAction();
        if ("paceapps.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            // The duration check keeps the division below from failing on a zero or negative
            // duration, in which case the bar stays as it was. Example: 45000 of 180000 gives
            // 45000 * 1000 / 180000 = 250, a quarter-full bar.
            if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                // progress in thousandths; long math avoids overflow on long tracks
                views.setProgressBar(
                        R.id.widget_musicProgress_small,
                        1000,
                        (int) ((long) mediaPlayer.getCurrentPosition() * 1000
                                / mediaPlayer.getDuration()), false);
                // The ComponentName push reaches every placed instance of this provider, so no ids
                // are required.
                awm.updateAppWidget(new ComponentName(context,
                        Widget4x1White.class), views);
            }
        } else if ("paceapps.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            Music music = CooApplication.getCurrentMusic();
            // A null track skips title and art, yet the play button is still set to its pause
            // state afterwards.
            if (music != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title,
                    music.getTitle() + " - " + music.getArtist());
            // Only the title is on screen after this push. The album art set next appears with the
            // final push of the branch.
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1White.class), views);
            SoftReference<Bitmap> softReference = AlbumPicUtil
                    .getAlbumBitmap(music.getAlbumId());
            // Only a null reference falls back to the default drawable. A reference whose bitmap
            // was collected still passes whatever get() returns to setImageViewBitmap.
            if (softReference != null) {
                views.setImageViewBitmap(R.id.widget_iv_album_pic,
                        softReference.get());
            } else {
                views.setImageViewResource(R.id.widget_iv_album_pic,
                        R.drawable.default_album_identify);
            }
            }
            // After a title change, the button shows the pause selector and sends PAUSE on tap.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1White.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
            // Sets the pause-state button alone, leaving title and art untouched.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1White.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.STOP".equals(action)) {
            // Stop puts the button in its play state: plain icon, and a tap sends PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1White.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.PAUSE".equals(action)) {
            // Same result as STOP, so pause and stop look alike on the widget.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1White.class), views);
        }else if("paceapps.mediaPlayer.pure.action.PLAY".equals(action)){
            // If the service is not running, it is started with withPlay set, and the button is
            // left unchanged in this call.
            if(MusicPlayService.instance == null){
                Intent service = new Intent(context, MusicPlayService.class);
                service.putExtra("withPlay", true);
                context.startService(service);
            }else{
                // With the service running, this branch only switches the button to its pause
                // state and sends no playback command.
                pendingIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.updateAppWidget(new ComponentName(context,
                        Widget4x1White.class), views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The buttons are made visible everywhere first. super.onReceive then takes the ids
            // from the intent and calls onUpdate to push the rebuilt state to them.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(
                    new ComponentName(context, Widget4x1White.class),
                    views);
            super.onReceive(context, intent);
        }  else if("paceapps.mediaPlayer.pure.action.NO_MUSIC".equals(action)){
            // Shows the default art and the no_musics text without changing the play button.
            views.setImageViewResource(
                    R.id.widget_iv_album_pic,
                    R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title,context.getResources().getString(R.string.no_musics));
            awm.updateAppWidget(new ComponentName(context, Widget4x1White.class),views);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Builds and pushes the whole widget state. With the empty array passed from onReceive, it
     * only prepares views for the branch that follows.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // A second onUpdate on the same instance, as on a standard update after onReceive built
        // views, keeps editing the existing object.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_four_white);
        }
        Music music = CooApplication.getCurrentMusic();
        // Without a current track, title and art keep the layout defaults or earlier edits.
        if (music != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title,
                    music.getTitle() + " - " + music.getArtist());
            SoftReference<Bitmap> softReference = AlbumPicUtil
                    .getAlbumBitmap(music.getAlbumId());
            if (softReference != null) {
                views.setImageViewBitmap(R.id.widget_iv_album_pic,
                        softReference.get());
            } else {
                views.setImageViewResource(R.id.widget_iv_album_pic,
                        R.drawable.default_album_identify);
            }
        }
        // A null player is treated as not playing, so the button offers PLAY.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }
        // All broadcasts share request code 0 and are kept apart by their actions;
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same action.
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("paceapps.mediaPlayer.pure.action.PREVIOUS"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("paceapps.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);
        // The album art opens WelcomeActivity instead of sending a broadcast.
        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, WelcomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);
        // Only the given ids are updated; an empty array changes nothing on screen.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Called once the last instance of this provider is removed. With a player present, it saves
     * currentPosition and the player's position; otherwise it stores nothing.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            musicPref.savePosition(currentPosition);
            musicPref.saveProgress(mediaPlayer.getCurrentPosition());
        }
    }
}
