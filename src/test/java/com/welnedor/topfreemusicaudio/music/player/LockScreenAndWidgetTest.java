/*
 * Checks that the running playback service drives the lock screen and three home screen widget
 * providers, and that their buttons drive the service back. Each test starts MusicPlayService from
 * an Intent that the app's launch has queued, moves playback with broadcasts, and advances the
 * main looper by set amounts so that timed progress work runs. The player state is shared through
 * static fields in CooApplication, MusicPlayService and SystemUtil, so setup clears the service
 * instance and teardown destroys the service and restores SystemUtil.LockActFinished. ProviderPush
 * lets provider-wide widget pushes reach each widget, and drawn() records what the custom lyric
 * and progress views paint.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScreenLockActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.WelcomeActivity;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget2x2Transparent;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget4x1Transparent;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget4x1White;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 (lock screen) and 13 (home screen widgets), on the playback service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenAndWidgetTest.ProviderPush.class)
public class LockScreenAndWidgetTest {

	/**
	 * Robolectric's widget manager drops a push addressed to a provider; a launcher applies it to
	 * each of the provider's widgets, as this does.
	 */
	@Implements(AppWidgetManager.class)
	public static class ProviderPush extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Resolves the provider to the ids of its created widgets and hands them to the
			// id-array overload, so every widget made from that provider class gets the same
			// views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	/**
	 * Set only by startService(); it stays null in a test that never starts the service, which is
	 * why stopService() checks it.
	 */
	private ServiceController<MusicPlayService> service;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		// No service is running yet, whatever an earlier test left.
		MusicPlayService.instance = null;
		// The launch queues the service start Intent that the lock screen test later takes with
		// getNextStartedService().
		HostApplication.launch();
		// Drops what the launch started, so the next getNextStartedActivity() returns the lock
		// screen Intent sent on screen off.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// The service opens the lock screen on screen off only while this flag is true, so it is
		// restored here for the next test.
		SystemUtil.LockActFinished = true;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as in the start, where its clock's font file is read
	public void lockScreenShowsAndControlsPlayback() {
		startService(shadowOf(app).getNextStartedService());
		// Position 1 is the second queue entry, a 40 s song; PLAY with a position other than the
		// prepared one loads that song instead of resuming.
		CooApplication.currentPosition = 1;
		send(SystemUtil.ACTION_PLAY);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Delivers the screen-off broadcast, which makes the service start the lock screen;
		// setup() then runs that activity up to resumed.
		ShadowLooper.idleMainLooper();
		ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		HostApplication.idle();
		// Seek to 12000 ms, then 400 ms of looper time: 12000 + 400 = 12400 ms, so the ring sweeps
		// 360 × 12400 / 40000 = 111.6 degrees, checked within 10.
		seek(12000);
		run(400);

		assertEquals("Early Bird", text(lock, R.id.songName));
		assertEquals("Alba Reed", text(lock, R.id.artistName));
		// The ring: about 12.4 s of 40 s.
		assertEquals(360f * 12400 / 40000, drawn(lock.findViewById(R.id.playProgress)).arc, 10f);
		// The lyric line at 12 s is the one from 10 s, and it follows the song.
		assertEquals("Light on the window", drawn(lock.findViewById(R.id.playLyricView)).current);
		seek(26000);
		run(400);
		assertEquals("Early bird, sing it low", drawn(lock.findViewById(R.id.playLyricView)).current);

		// Next: Harbor, which has no lyrics.
		click(lock.findViewById(R.id.nextBtn));
		HostApplication.idle();
		assertEquals(2, CooApplication.currentPosition);
		assertEquals("Harbor", text(lock, R.id.songName));
		assertEquals(app.getString(R.string.no_lyric_found), text(lock, R.id.playLyricView));
		// A song without lyrics draws no line at mid height, so the recorded text stays null.
		assertEquals(null, drawn(lock.findViewById(R.id.playLyricView)).current);
		// Previous: Early Bird again, and its lyrics with it.
		click(lock.findViewById(R.id.previousBtn));
		HostApplication.idle();
		seek(16000);
		run(400);
		assertEquals("Early Bird", text(lock, R.id.songName));
		assertEquals("Coffee on the stove", drawn(lock.findViewById(R.id.playLyricView)).current);

		// While playing, the play button pauses.
		click(lock.findViewById(R.id.playBtn));
		assertFalse(CooApplication.mediaPlayer.isPlaying());
		// The clock, moved on by the alarm set for the end of the minute.
		assertEquals(clock(), text(lock, R.id.time));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Moves the simulated clock one full minute, so the minute shown must change once the
		// alarm runs.
		run(60000);
		// Runs the alarm the lock screen scheduled, which refreshes the clock view.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertFalse(clock().endsWith(":00"));
		assertEquals(clock(), text(lock, R.id.time));
		// A second tap resumes playback.
		click(lock.findViewById(R.id.playBtn));
		assertTrue(CooApplication.mediaPlayer.isPlaying());
	}

	@Test
	public void widgetsFollowPlaybackAndReachTheService() {
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(awm);
		// createWidget builds each provider and inflates its layout; before any service runs, the
		// title already shows the queue's current song.
		int[] ids = {
				widgets.createWidget(Widget2x2Transparent.class, R.layout.widget_2x2),
				widgets.createWidget(Widget4x1Transparent.class, R.layout.widget_four_transparent),
				widgets.createWidget(Widget4x1White.class, R.layout.widget_four_white)};
		for (int id : ids) {
			assertEquals("Blue Hour - Alba Reed", text(widgets.getViewFor(id), R.id.widget_tv_small_music_title));
		}
		// Clears the launch's start requests, so the next started service is the one the widget
		// button asks for.
		shadowOf(app).clearStartedServices();

		// With no service running, play starts it to play at once.
		click(widgets.getViewFor(ids[0]).findViewById(R.id.btnPlay));
		Intent start = shadowOf(app).getNextStartedService();
		// The extra tells the new service to play at once rather than only prepare.
		assertTrue(start.getBooleanExtra("withPlay", false));
		startService(start);
		HostApplication.idle();
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		// After 10 s of a 35 s song the widget bar, on a 0–1000 scale, reads 10000 × 1000 / 35000
		// = 285, checked within 20.
		run(10000);

		for (int id : ids) {
			String name = widgets.getAppWidgetProviderFor(id).getClass().getSimpleName();
			// The launcher may build the widget again from what was last pushed, as on rotation.
			widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
			View view = widgets.getViewFor(id);
			assertEquals(name, 10000 * 1000 / 35000, ((ProgressBar) view.findViewById(R.id.widget_musicProgress_small)).getProgress(), 20);
			assertEquals(name, "Blue Hour - Alba Reed", text(view, R.id.widget_tv_small_music_title));
			click(view.findViewById(R.id.btnNext));
			// Next moves from position 0 to 1, and Previous below moves it back to 0.
			assertEquals(name, 1, CooApplication.currentPosition);
			widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
			assertEquals(name, "Early Bird - Alba Reed", text(widgets.getViewFor(id), R.id.widget_tv_small_music_title));
			click(widgets.getViewFor(id).findViewById(R.id.btnPrevious));
			assertEquals(name, 0, CooApplication.currentPosition);
			click(widgets.getViewFor(id).findViewById(R.id.btnPlay));
			assertFalse(name, CooApplication.mediaPlayer.isPlaying());
			click(widgets.getViewFor(id).findViewById(R.id.btnPlay));
			assertTrue(name, CooApplication.mediaPlayer.isPlaying());
			// The art opens the app.
			click(widgets.getViewFor(id).findViewById(R.id.widget_iv_album_pic));
			assertEquals(name, WelcomeActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// Puts playback back near 10 s for the next widget: 9500 + 600 = 10100 ms gives 288,
			// still within 20 of 285.
			CooApplication.mediaPlayer.seekTo(9500);
			run(600);
		}
	}

	/** The device's clock as hours and minutes. */
	private static String clock() {
		// ShadowSystem.currentTimeMillis follows Robolectric's simulated clock, so run() moves it
		// too; Locale.US keeps the digits in a fixed form.
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ShadowSystem.currentTimeMillis()));
	}

	private void startService(Intent intent) {
		// create() then startCommand(0, 1) runs onCreate and onStartCommand with the Intent; the
		// controller is kept so stopService() can destroy it.
		service = Robolectric.buildService(MusicPlayService.class, intent).create().startCommand(0, 1);
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// sendBroadcast only queues delivery on the main looper; idling delivers it before
		// returning.
		ShadowLooper.idleMainLooper();
	}

	private void seek(int ms) {
		// The service reads the target position, in ms, from the "seek" extra.
		app.sendBroadcast(new Intent(SystemUtil.ACTION_SEEK).putExtra("seek", ms));
		ShadowLooper.idleMainLooper();
	}

	private void run(long ms) {
		// Advances simulated time by ms and runs every task that falls due in it, such as periodic
		// progress updates.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Object root, int id) {
		// The root is either a view (a widget) or an activity; any other type fails the cast.
		View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** What a view draws: the lyric line in its middle, and the sweep of a progress arc from the top. */
	private static class Drawn {
		/**
		 * Null when nothing was drawn at exactly mid height.
		 */
		String current;
		/**
		 * Stays 0 when no arc starts at -90 degrees.
		 */
		float arc;
	}

	private static Drawn drawn(final View v) {
		final Drawn d = new Drawn();
		// A Canvas subclass that records the calls it receives; calls it does not override go to
		// the plain Canvas.
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// An exact float match: only text drawn at the view's vertical centre counts, and
				// a later match overwrites an earlier one.
				if (y == v.getHeight() / 2f) {
					d.current = text;
				}
			}

			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				// An arc starting at -90 degrees begins at the top, the ring's start.
				if (start == -90) {
					d.arc = sweep;
				}
			}
		});
		return d;
	}
}
