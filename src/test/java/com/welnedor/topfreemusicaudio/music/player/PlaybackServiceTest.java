/*
 * Runs MusicPlayService as MainActivity starts it and checks how broadcast commands, the end of a
 * song, the notification buttons and screen off change the shared player in CooApplication, and
 * which actions the service broadcasts in turn. Setup launches the app, creates the service from
 * the queued Intent and runs its start command, then clears the recorded broadcasts and
 * activities; teardown destroys the service and restores SystemUtil.LockActFinished. sent() drains
 * the recorded broadcasts so each check sees only what happened since the previous one, and run()
 * advances simulated time so timed progress and song completion happen.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScreenLockActivity;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the playback service, started as MainActivity starts it, driven by the broadcasts the
 * screens, the notification and the system send.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

	private Application app;
	private ServiceController<MusicPlayService> service;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		HostApplication.launch();
		// MainActivity has asked for the service; it is created from that very Intent.
		Intent started = shadowOf(app).getNextStartedService();
		// Fails early if the launch queued some other service first.
		assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1);
		// Broadcasts sent during the launch are cleared, so sent() starts empty.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void stopService() {
		service.destroy();
		SystemUtil.LockActFinished = true;
	}

	@Test
	public void commandsDriveThePlayerAndAreAnnounced() {
		// This reference is used after song changes too, so the checks expect the service to reuse
		// the one player.
		MediaPlayer player = CooApplication.mediaPlayer;
		// The saved song (Blue Hour, 35 s) was prepared by MainActivity: PLAY resumes it.
		send(SystemUtil.ACTION_PLAY);
		assertTrue(player.isPlaying());
		assertEquals(35000, player.getDuration());
		List<String> actions = sent();
		assertTrue(actions.contains(SystemUtil.ACTION_PAUSE_START));
		// Resuming the prepared song announces play and pause but no title change.
		assertFalse(actions.contains(SystemUtil.ACTION_UPDATE_MUSIC_TITLE));
		run(1000);
		// One second of playing brings the periodic play-changed broadcast; the two paused seconds
		// below bring none.
		assertTrue(sent().contains(SystemUtil.ACTION_MUSIC_PLAY_CHANGED));

		send(SystemUtil.ACTION_PAUSE);
		assertFalse(player.isPlaying());
		run(2000);
		assertFalse(sent().contains(SystemUtil.ACTION_MUSIC_PLAY_CHANGED));

		send(SystemUtil.ACTION_NEXT);
		assertPlaying(1, 40000);
		assertTrue(sent().contains(SystemUtil.ACTION_UPDATE_MUSIC_TITLE));
		send(SystemUtil.ACTION_PREVIOUS);
		assertPlaying(0, 35000);
		assertTrue(sent().contains(SystemUtil.ACTION_UPDATE_MUSIC_TITLE));
		// Before the first song comes the last.
		send(SystemUtil.ACTION_PREVIOUS);
		// PREVIOUS from position 0 wraps to the last of the six songs, position 5 (55 s).
		assertPlaying(5, 55000);

		// A screen picks another song and sends PLAY: it is loaded, not resumed.
		CooApplication.currentPosition = 3;
		send(SystemUtil.ACTION_PLAY);
		assertPlaying(3, 50000);
		assertTrue(sent().contains(SystemUtil.ACTION_UPDATE_MUSIC_TITLE));

		HostApplication.idle();
		app.sendBroadcast(new Intent(SystemUtil.ACTION_SEEK).putExtra("seek", 20000));
		ShadowLooper.idleMainLooper();
		// The seek moves the player to 20000 ms and is announced as a play change.
		assertEquals(20000, player.getCurrentPosition());
		assertTrue(sent().contains(SystemUtil.ACTION_MUSIC_PLAY_CHANGED));
	}

	@Test
	public void songEndAdvancesByPlayMode() {
		MediaPlayer player = CooApplication.mediaPlayer;
		// List once: the next song, and after the last one playback stops.
		CooApplication.playMode = SystemUtil.LIST_ONCE;
		// Under LIST_ONCE, position 2 ending moves to 3 (50 s) and announces both the completion
		// and the new title.
		playToEnd(2);
		assertPlaying(3, 50000);
		assertTrue(sent().containsAll(Arrays.asList(SystemUtil.ACTION_PLAY_COMPLETE_NEXT, SystemUtil.ACTION_UPDATE_MUSIC_TITLE)));
		// At the last position the song ends without moving: position 5 stays, playback stops, and
		// STOP is broadcast.
		playToEnd(5);
		assertEquals(5, CooApplication.currentPosition);
		assertFalse(player.isPlaying());
		assertTrue(sent().contains(SystemUtil.ACTION_STOP));
		// List cycle: after the last song comes the first.
		CooApplication.playMode = SystemUtil.LIST_CYCLE;
		playToEnd(5);
		assertPlaying(0, 35000);
		// Single cycle: the same song again.
		CooApplication.playMode = SystemUtil.SINGLE_CYCLE;
		playToEnd(2);
		assertPlaying(2, 38000);
		assertTrue(sent().contains(SystemUtil.ACTION_PLAY_COMPLETE_NEXT));
		// Random: some song of the list, playing.
		CooApplication.playMode = SystemUtil.LIST_RAND;
		playToEnd(2);
		assertTrue(player.isPlaying());
		// Shuffle picks any of the six positions, so only the range and the matching duration are
		// checked.
		assertTrue(CooApplication.currentPosition >= 0 && CooApplication.currentPosition < 6);
		assertEquals(CooApplication.getCurrentMusic().getDuration(), player.getDuration());
		assertTrue(sent().contains(SystemUtil.ACTION_PLAY_COMPLETE_NEXT));
	}

	@Test
	public void notificationButtonsControlPlayback() {
		send(SystemUtil.ACTION_PLAY);
		View shown = notification();
		assertEquals("Blue Hour", ((TextView) shown.findViewById(R.id.notify_title)).getText().toString());
		assertEquals("Alba Reed", ((TextView) shown.findViewById(R.id.notify_artist)).getText().toString());

		// RemoteViews.apply wires each button's pending intent, so performClick sends the same
		// command the status bar would.
		click(shown, R.id.notify_play);
		assertFalse(CooApplication.mediaPlayer.isPlaying());
		// The notification is built again after each change, so it is read afresh for each tap.
		click(notification(), R.id.notify_play);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		click(notification(), R.id.notify_next);
		assertPlaying(1, 40000);
		assertEquals("Early Bird", ((TextView) notification().findViewById(R.id.notify_title)).getText().toString());
		click(notification(), R.id.notify_previous);
		assertPlaying(0, 35000);
	}

	@Test
	public void screenOffOpensTheLockScreenOnlyWhilePlaying() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());

		send(SystemUtil.ACTION_PLAY);
		// With the flag false the lock screen counts as already open, so screen off starts
		// nothing.
		SystemUtil.LockActFinished = false;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());

		SystemUtil.LockActFinished = true;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertNotNull(lock);
		assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
		// The service starts the activity from outside any activity, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	/** Plays the song at position to its end and returns once the service has moved on. */
	private void playToEnd(int position) {
		CooApplication.currentPosition = position;
		send(SystemUtil.ACTION_PLAY);
		MediaPlayer player = CooApplication.mediaPlayer;
		// Seeks to 100 ms before the end; the 300 ms run below passes the end, so the completion
		// handler runs.
		player.seekTo(player.getDuration() - 100);
		// Cleared after PLAY, so sent() afterwards reports only what the end of the song caused.
		shadowOf(app).clearBroadcastIntents();
		run(300);
	}

	private void run(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The actions broadcast since the last call, in order. */
	private List<String> sent() {
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		shadowOf(app).clearBroadcastIntents();
		return actions;
	}

	private void assertPlaying(int position, int duration) {
		assertEquals(position, CooApplication.currentPosition);
		assertEquals(duration, CooApplication.mediaPlayer.getDuration());
		assertTrue(CooApplication.mediaPlayer.isPlaying());
	}

	/** The playback notification as the status bar would show it. */
	private View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The service keeps exactly one notification, which is replaced rather than added to.
		assertEquals(1, all.size());
		// Inflates the notification's content view into a throwaway parent, as the status bar
		// would.
		return all.get(0).contentView.apply(app, new FrameLayout(app));
	}

	private void click(View root, int id) {
		// Cleared first, so sent() reports only what this click caused.
		shadowOf(app).clearBroadcastIntents();
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
