/*
 * Drives a 2x2 home-screen widget that shows the current track's title, artist and album art, a
 * progress bar, and previous, play/pause and next buttons. onUpdate fills the views from the state
 * the app keeps in static fields (CooApplication's player and current track,
 * MusicPlayService.instance). onReceive handles the app's own broadcasts, each branch changing
 * part of that one RemoteViews object before pushing it. The buttons send those same broadcasts
 * back, so a tap on play or pause arrives here and flips the button's icon and target action.
 * onDisabled stores the track index and playback position in preferences.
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

public class Widget2x2Transparent extends AppWidgetProvider {
	/**
	 * Reused as a scratch slot for every button's intent. All of them use request code 0, but
	 * their actions differ, so each is a separate PendingIntent, and FLAG_UPDATE_CURRENT only
	 * refreshes the extras of a matching one.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Built once in onUpdate, then edited by each onReceive branch; every push sends its full
	 * current contents.
	 */
	private RemoteViews views;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Each broadcast reaches a new instance and each push below replaces the whole widget, so the
		// views start from the whole state of onUpdate, which pushes nothing for no ids.
		if (views == null) {
			onUpdate(context, appWidgetManager, new int[0]);
		}
		String action = intent.getAction();
		if ("paceapps.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
			if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
				// Progress is scaled to 0..1000. For example, at position 45000 ms of 180000 ms,
				// 45000 * 1000 / 180000 = 250. The long cast keeps position * 1000 from
				// overflowing int past about 2147483 ms, and the duration > 0 check above rules
				// out division by zero.
				views.setProgressBar(R.id.widget_musicProgress_small, 1000,
						(int) (((long) CooApplication.mediaPlayer.getCurrentPosition() * 1000) / CooApplication.mediaPlayer.getDuration()), false);
				// A ComponentName push updates every placed instance of this widget, not just
				// certain ids.
				appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
			}
		} else if ("paceapps.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
			Music currentMusic = CooApplication.getCurrentMusic();
			if (currentMusic != null) {
				views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
				// The title is pushed before the album art is set, so the art appears only with
				// the push at the end of this branch.
				appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
				SoftReference<Bitmap> albumBitmap = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
				if (albumBitmap != null) {
					views.setImageViewBitmap(R.id.widget_iv_album_pic, albumBitmap.get());
				} else {
					views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
				}
			}
			// A title change is treated as playback running, so the button shows the pause icon
			// and a tap sends PAUSE. This happens even when no track is current.
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
		} else if ("paceapps.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
		} else if ("paceapps.mediaPlayer.pure.action.STOP".equals(action)) {
			// STOP and PAUSE leave the same state: play icon, and a tap sends PLAY.
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
		} else if ("paceapps.mediaPlayer.pure.action.PAUSE".equals(action)) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
		} else if ("paceapps.mediaPlayer.pure.action.PLAY".equals(action)) {
			// With no running service, PLAY starts it with the withPlay extra and leaves the
			// widget unchanged in this branch. With a running service, the button switches to
			// pause.
			if (MusicPlayService.instance == null) {
				Intent service = new Intent(context, MusicPlayService.class);
				service.putExtra("withPlay", true);
				context.startService(service);
			} else {
				pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
				views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
				appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Music currentMusic = CooApplication.getCurrentMusic();
			if (currentMusic != null) {
				views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
				SoftReference<Bitmap> albumBitmap = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
				if (albumBitmap != null) {
					views.setImageViewBitmap(R.id.widget_iv_album_pic, albumBitmap.get());
				} else {
					views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
				}
			}
			// Makes all three buttons visible, then pushes to every instance. super.onReceive then
			// passes the intent's ids to onUpdate, which rewires the intents and pushes again for
			// those ids.
			views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
			views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			views.setViewVisibility(R.id.btnNext, View.VISIBLE);
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
			super.onReceive(context, intent);
		} else if ("paceapps.mediaPlayer.pure.action.NO_MUSIC".equals(action)) {
			// Falls back to the default art and the no-music text. The button's state is left as
			// it was.
			views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
			views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
			appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), views);
		} else {
			// Other actions, such as the system's enable, disable and delete broadcasts, go to the
			// base class's dispatch, which calls onDisabled and the other callbacks.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The views are created only on the first call in an instance. Later calls overwrite the
		// same views, and whatever a call does not set stays as before.
		if (views == null) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);
		}
		Music currentMusic = CooApplication.getCurrentMusic();
		if (currentMusic != null) {
			views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
			SoftReference<Bitmap> albumBitmap = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
			if (albumBitmap != null) {
				views.setImageViewBitmap(R.id.widget_iv_album_pic, albumBitmap.get());
			} else {
				views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
			}
		}
		// A null or non-playing player both give the play icon with a PLAY intent. Only a playing
		// player gives the pause icon with a PAUSE intent.
		if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PAUSE"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
		} else {
			views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
		}
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("paceapps.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);
		// A tap on the album art opens WelcomeActivity rather than sending a broadcast.
		pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);
		// An empty id array, as passed from onReceive, only builds the views; nothing is pushed.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Without a player, nothing is saved, so any earlier saved values remain. Otherwise the
		// track index and the player's position in milliseconds are stored.
		if (CooApplication.mediaPlayer != null) {
			MusicPreference mpre = new MusicPreference(context);
			mpre.savePosition(CooApplication.currentPosition);
			mpre.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
		}
	}

}
