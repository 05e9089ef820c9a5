/*
 * Keeps a transparent home-screen music widget in step with the player state in CooApplication and
 * turns its buttons into broadcasts. onUpdate builds the full state (current title and art, a play
 * button matching the player, and click targets for previous, next and the art), then pushes it to
 * the given ids. onReceive first rebuilds that state when views is null, applies the one change a
 * player broadcast names, and pushes to every instance of this provider. The play button
 * alternates between the pause selector, which sends PAUSE, and the plain icon, which sends PLAY.
 * onDisabled saves CooApplication's currentPosition and the player's progress through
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

public class Widget4x1Transparent extends AppWidgetProvider {

    /**
     * Built from widget_four_transparent by onUpdate. Every branch of onReceive edits this same
     * object and pushes all of it, so a push carries the onUpdate state plus any edits made
     * earlier in the same call.
     */
    private RemoteViews views;
    /**
     * Scratch slot for the click target being attached. Each value goes straight to
     * setOnClickPendingIntent, and nothing reads it afterwards.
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
        // Only the standard update action and the app's own player actions are matched. Anything
        // else goes to super.onReceive at the end, which routes framework events such as deletion
        // and disabling.
        String action = intent.getAction();
        if ("paceapps.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            // A zero or negative duration is skipped because the division below would fail or give
            // nonsense, and the bar keeps its old value then. Example: position 90000 of duration
            // 180000 gives 90000 * 1000 / 180000 = 500, a half-full bar.
            if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                // progress in thousandths; long math avoids overflow on long tracks
                views.setProgressBar(
                        R.id.widget_musicProgress_small,
                        1000,
                        (int) ((long) mediaPlayer.getCurrentPosition() * 1000
                                / mediaPlayer.getDuration()), false);
                // Pushing by ComponentName updates every placed instance of this provider at once,
                // so no widget ids are needed.
                awm.updateAppWidget(new ComponentName(context,
                        Widget4x1Transparent.class), views);
            }
        } else if ("paceapps.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            // With no current track, title and art stay as they were, but the play button below is
            // still switched to its pause state.
            Music music = CooApplication.getCurrentMusic();
            if (music != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title,
                        music.getTitle() + " - " + music.getArtist());
                // This push carries only the new title. The album art set next reaches the screen
                // with the push at the end of this branch.
                awm.updateAppWidget(new ComponentName(context,
                        Widget4x1Transparent.class), views);
                SoftReference<Bitmap> softReference = AlbumPicUtil
                        .getAlbumBitmap(music.getAlbumId());
                // Only a null reference falls back to the default drawable. A reference whose
                // bitmap was already collected still goes to setImageViewBitmap with whatever
                // get() returns.
                if (softReference != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic,
                            softReference.get());
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic,
                            R.drawable.default_album_identify);
                }
            }
            // A title change is treated as playback running: the button shows the pause selector
            // and sends PAUSE when tapped.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1Transparent.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
            // Same pause-state button as after a title change, without touching title or art.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1Transparent.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.STOP".equals(action)) {
            // The button goes to its play state: plain icon, and a tap sends PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1Transparent.class), views);
        } else if ("paceapps.mediaPlayer.pure.action.PAUSE".equals(action)) {
            // Mirrors STOP, so a paused and a stopped player look the same on the widget.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("paceapps.mediaPlayer.pure.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.updateAppWidget(new ComponentName(context,
                    Widget4x1Transparent.class), views);
        }else if("paceapps.mediaPlayer.pure.action.PLAY".equals(action)){
            // With no running service, the widget starts MusicPlayService with withPlay set and
            // leaves the button as it was for this call.
            if(MusicPlayService.instance == null){
                Intent service = new Intent(context, MusicPlayService.class);
                service.putExtra("withPlay", true);
                context.startService(service);
            }else{
                // With the service already up, only the button changes here, to its pause state;
                // this class issues no playback command.
                pendingIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.updateAppWidget(new ComponentName(context,
                        Widget4x1Transparent.class), views);
            }
        }  else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The three buttons are made visible on every instance first. super.onReceive then
            // reads the ids from the intent and calls onUpdate, which pushes the rebuilt state to
            // those ids.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(
                    new ComponentName(context, Widget4x1Transparent.class),
                    views);
            super.onReceive(context, intent);
        } else if("paceapps.mediaPlayer.pure.action.NO_MUSIC".equals(action)){
            // Shows the default art and the no_musics text; the play button keeps its current
            // state.
            views.setImageViewResource(
                    R.id.widget_iv_album_pic,
                    R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title,context.getResources().getString(R.string.no_musics));
            awm.updateAppWidget(new ComponentName(context, Widget4x1Transparent.class),views);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Sets the whole widget state and pushes it to appWidgetIds. Called from onReceive with an
     * empty array, it only prepares views for the branch that follows.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // views is already set when onUpdate runs twice on one instance, as on a standard update,
        // where onReceive builds it and super.onReceive calls onUpdate again.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_four_transparent);
        }
        Music music = CooApplication.getCurrentMusic();
        // With no current track, title and art keep the layout defaults or an earlier edit.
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
        // A missing player counts as not playing, so the button then offers PLAY.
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
        // Every broadcast here uses request code 0. They stay separate PendingIntents because
        // their actions differ, and FLAG_UPDATE_CURRENT reuses an existing one for the same
        // action.
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("paceapps.mediaPlayer.pure.action.PREVIOUS"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("paceapps.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);
        // Tapping the album art opens WelcomeActivity instead of sending a broadcast.
        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context,WelcomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);
        // Pushes to exactly the given ids; an empty array updates nothing on screen.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Runs when the last instance of this provider is removed. With a player present, it stores
     * currentPosition and the player's current position; without one, it saves nothing.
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
