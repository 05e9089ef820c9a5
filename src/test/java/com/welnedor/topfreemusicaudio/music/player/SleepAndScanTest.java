/*
 * Robolectric tests for the sleep timer screen and the lyric scan screen, each reached from
 * MainActivity after HostApplication.launch(). The sleep tests read the timer through
 * Robolectric's alarm manager. A pick schedules an alarm whose intent carries
 * SystemUtil.ACTION_WAKE_EXIT, and firing it stops the player and finishes MainActivity. The close
 * control removes the alarm and clears the saved minutes. Reopening the sleep screen checks which
 * row it marks from the saved state, and the scan test checks one lyric is found, a repeat adds
 * none, and the home count stays at six.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScanMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.SleepModeActivity;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.LrcRead;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15, the sleep timer (with issue 9 item 4, the preset row shown again on reopening), and
 * job 18, the lyric scan started from the home list header.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAndScanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SleepModeActivity openSleep(MainActivity main) {
		main.findViewById(R.id.sleepMode).performClick();
		// The tap only records the intent, so each call builds a new SleepModeActivity from it.
		SleepModeActivity sleep = Robolectric.buildActivity(SleepModeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		HostApplication.idle();
		return sleep;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void atTheDeadlinePlaybackStopsAndTheAppCloses() {
		MainActivity main = HostApplication.launch().get();
		// Created from the intent the launch recorded, and destroyed in finally even when an
		// assert fails.
		ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create();
		try {
			main.findViewById(R.id.playBtn).performClick();
			HostApplication.runUntil(() -> CooApplication.mediaPlayer.isPlaying());
			SleepModeActivity sleep = openSleep(main);
			// Taken just before the tap, so the alarm time minus this should be 30 minutes.
			long start = System.currentTimeMillis();
			sleep.findViewById(R.id.sleep30min).performClick();
			HostApplication.runUntil(() -> text(sleep, R.id.updateTimeTxt).startsWith("Exit in 29 min"));
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			// 1,800,000 ms expected, within 1000 ms for the time between reading start and the app
			// reading the clock.
			assertEquals(30 * 60 * 1000L, alarm.triggerAtTime - start, 1000);
			assertEquals(SystemUtil.ACTION_WAKE_EXIT, shadowOf(alarm.operation).getSavedIntent().getAction());

			// Opened again, the screen marks the 30 minute row, not the custom one.
			SleepModeActivity again = openSleep(main);
			// A bitmap background marks the chosen row; the state-list background is the unchosen
			// look.
			assertTrue(again.findViewById(R.id.sleep30min).getBackground() instanceof BitmapDrawable);
			assertTrue(again.findViewById(R.id.sinceSet).getBackground() instanceof StateListDrawable);
			assertEquals("", text(again, R.id.diyTime));
			assertTrue(text(again, R.id.updateTimeTxt).startsWith("Exit in 29 min"));

			// Delivers the alarm's pending intent as the system would at the deadline.
			alarms.fireAlarm(alarm);
			HostApplication.idle();
			assertFalse(CooApplication.mediaPlayer.isPlaying());
			assertTrue(main.isFinishing());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void closeCancelsTheTimer() {
		MainActivity main = HostApplication.launch().get();
		SleepModeActivity sleep = openSleep(main);
		sleep.findViewById(R.id.sleep60min).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		sleep.findViewById(R.id.close).performClick();
		HostApplication.idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("", text(sleep, R.id.updateTimeTxt));
		// Zero saved minutes is why a reopened screen shows no countdown and no chosen row, as
		// checked next.
		assertEquals(0, new MusicPreference(app).getSleepMin());
		SleepModeActivity again = openSleep(main);
		assertEquals("", text(again, R.id.updateTimeTxt));
		assertTrue(again.findViewById(R.id.sleep60min).getBackground() instanceof StateListDrawable);
	}

	@Test
	public void theScanFromTheHomeHeaderFindsTheLyricFiles() {
		MainActivity main = HostApplication.launch().get();
		main.findViewById(R.id.scanMusic).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(301, started.requestCode);
		ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, started.intent).setup().get();
		assertEquals("6", text(scan, R.id.localNum));
		// No lyric exists before the scan, so the one found afterwards comes from it.
		assertTrue(new LrcRead().findLyric("Early Bird") == null);

		scan.findViewById(R.id.scanLayout).performClick();
		// assertTrue turns runUntil's ten-second timeout into a failure.
		assertTrue(HostApplication.runUntil(() -> scan.findViewById(R.id.addNum).getVisibility() == View.VISIBLE));
		assertEquals("1", text(scan, R.id.addNum));
		assertEquals("1 lyrics found", ShadowToast.getTextOfLatestToast());
		assertNotNull(new LrcRead().findLyric("Early Bird"));
		// The songs already searched are skipped by the next scan.
		scan.findViewById(R.id.scanLayout).performClick();
		// addNum is already visible from the first scan, so the test waits for its text instead.
		assertTrue(HostApplication.runUntil(() -> "0".equals(text(scan, R.id.addNum))));

		scan.finish();
		// Cancelled result; the home count must still show all six songs.
		shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("(6)", text(main, R.id.totalCount));
	}
}
