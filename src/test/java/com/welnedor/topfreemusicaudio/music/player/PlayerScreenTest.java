/*
 * Robolectric tests that drive the player screen the way a user would. Each test launches the main
 * screen, builds the music service from the start request that launch made, and opens
 * PlayMusicActivity from the bottom bar's Intent. Clicks, touches and seek broadcasts then act on
 * it, and the tests check the shown views against CooApplication's statics (mediaPlayer,
 * musicList, currentPosition, playMode) and MusicPreference. Every helper idles the main looper
 * after acting, so posted work and broadcasts have run before a check. Drawn output is read back
 * by handing recording Canvas subclasses to draw.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.EqualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.PlayMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.visualizer.VisualizerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 (the player screen, opened from the main screen's bottom bar) and 19 (the visualizer
 * it opens).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

	private Application app;
	private MainActivity main;
	/**
	 * Built in startApp before any test opens the player, and destroyed after each test.
	 */
	private ServiceController<MusicPlayService> service;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		main = HostApplication.launch().get();
		// Animations off, as in the developer options: the player's disc would turn for two hours.
		ValueAnimator.setDurationScale(0);
		// Robolectric does not run a requested service by itself. The Intent main queued is built
		// into a controller, and startCommand(0, 1) runs onStartCommand with no flags and start id
		// 1.
		service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	@Test
	public void playerControlsPlayback() {
		// The player opens on the current song, the first of the queue. Its 35000 ms length is
		// shown as "0:35".
		PlayMusicActivity player = open();
		assertEquals("Blue Hour", text(player, R.id.songName));
		assertEquals("0:35", text(player, R.id.playTotalTime));

		click(player, R.id.playBtn);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		click(player, R.id.nextBtn);
		assertEquals("Early Bird", text(player, R.id.songName));
		assertEquals("0:40", text(player, R.id.playTotalTime));
		// The player's own length matches the "0:40" on screen.
		assertEquals(40000, CooApplication.mediaPlayer.getDuration());
		click(player, R.id.previousBtn);
		assertEquals("Blue Hour", text(player, R.id.songName));
		// There is nothing before the first song.
		click(player, R.id.previousBtn);
		assertEquals(0, CooApplication.currentPosition);
		assertEquals(app.getString(R.string.first_music), ShadowToast.getTextOfLatestToast());

		// Tapping three quarters along the bar plays from there.
		SeekBar bar = (SeekBar) player.findViewById(R.id.playSeekBar);
		// DOWN and UP at the same x, 3/4 of the width, make the bar jump there without a drag. At
		// this point the current song is Blue Hour again.
		touch(bar, bar.getWidth() * 3 / 4, MotionEvent.ACTION_DOWN);
		touch(bar, bar.getWidth() * 3 / 4, MotionEvent.ACTION_UP);
		int at = CooApplication.mediaPlayer.getCurrentPosition();
		assertEquals(bar.getProgress(), at);
		// Three quarters of 35000 is 26250. Only "past halfway" is required, not that exact value,
		// because the bar's track does not span its full width.
		assertTrue(at > 35000 / 2);
		// For example, a position of 26250 ms gives "0:26". The format only holds while the
		// position is under a minute, as it is for these songs.
		assertEquals(String.format("0:%02d", at / 1000), text(player, R.id.playTime));

		click(player, R.id.playBtn);
		assertFalse(CooApplication.mediaPlayer.isPlaying());
	}

	@Test
	public void lyricsBesideTheSongAreShownAndFollowed() {
		// Songs whose ids contain Early Bird's id were already searched: Early Bird was not.
		int id = CooApplication.musicList.get(1).getId();
		// If Early Bird's id were 7, this saves "17,71,". Both entries contain "7" but neither is
		// 7, so lyrics found for Early Bird mean its id was not matched by substring.
		new MusicPreference(app).saveInitLyricMusicID("1" + id + "," + id + "1,");
		PlayMusicActivity player = open();
		click(player, R.id.playBtn);
		click(player, R.id.nextBtn);
		// Lets the lyric lookup started by the song change finish before seeking.
		HostApplication.idle();
		// Each seek is a broadcast that the player handles on the main looper. The line checked is
		// the one the lyric view draws at its centre.
		seek(12000);
		assertEquals("Light on the window", currentLine(player));
		seek(26000);
		assertEquals("Early bird, sing it low", currentLine(player));
	}

	@Test
	public void playModeCyclesAndIsKept() {
		PlayMusicActivity player = open();
		// Set directly so the cycle starts from a known mode rather than whatever was saved
		// before.
		CooApplication.playMode = SystemUtil.LIST_CYCLE;
		// The mode after each click, in order. Four clicks bring it back to LIST_CYCLE, and each
		// new mode must also be saved in the preferences.
		int[] next = {SystemUtil.SINGLE_CYCLE, SystemUtil.LIST_RAND, SystemUtil.LIST_ONCE, SystemUtil.LIST_CYCLE};
		for (int mode : next) {
			click(player, R.id.playMode);
			assertEquals(mode, CooApplication.playMode);
			assertEquals(mode, new MusicPreference(app).getPlayMode());
		}
	}

	@Test
	public void queuePopupMarksFavouritesAndPlaysTheChosenSong() throws InterruptedException {
		PlayMusicActivity player = open();
		// Blue Hour's album has a cover: it is the blurred background.
		assertEquals(View.VISIBLE, player.findViewById(R.id.shadowLayout).getVisibility());
		assertNotNull(background(player));
		// A new load on a worker thread leaves the cover that the disc still shows alone.
		Thread load = new Thread(ReflectionHelpers.<Runnable>getField(player, "initAlbumPic"));
		load.start();
		load.join();
		BitmapDrawable disc = (BitmapDrawable) player.findViewById(R.id.albumPic).getBackground();
		assertFalse(disc.getBitmap().isRecycled());
		// Runs whatever the worker posted back to the main thread.
		ShadowLooper.idleMainLooper();

		click(player, R.id.playListBtn);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		RecyclerView rows = (RecyclerView) popup.getContentView().findViewById(R.id.playMusicLists);
		// One row for each song in the queue.
		assertEquals(6, rows.getAdapter().getItemCount());
		View harbor = rows.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("Harbor", ((TextView) harbor.findViewById(R.id.songName)).getText().toString());
		harbor.findViewById(R.id.favoriteBtn).performClick();
		int harborId = CooApplication.musicList.get(2).getId();
		// The first song list is the one a favourite tap adds to.
		int[] favourites = new SongListDao(app).getPlayListMusicIDs(CooApplication.songLists.get(0).getId());
		assertTrue(Arrays.stream(favourites).anyMatch(i -> i == harborId));

		// Tapping the row plays that song. Both kinds of idling run so its preparation and the
		// screen refresh are done before the checks.
		harbor.performClick();
		ShadowLooper.idleMainLooper();
		HostApplication.idle();
		assertFalse(popup.isShowing());
		assertEquals(2, CooApplication.currentPosition);
		assertEquals(38000, CooApplication.mediaPlayer.getDuration());
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		assertEquals("Harbor", text(player, R.id.songName));
		// Its album has none: no background picture.
		assertEquals(View.GONE, player.findViewById(R.id.shadowLayout).getVisibility());
		assertNull(background(player));

		// Reopened, the popup shows the song now playing.
		click(player, R.id.playListBtn);
		assertEquals(app.getString(R.string.current_play) + "Harbor",
				((TextView) popup.getContentView().findViewById(R.id.popPlayTitle)).getText().toString());

		// The song ends while it is open: a row deleted then leaves the list it shows.
		CooApplication.playMode = SystemUtil.LIST_CYCLE;
		// Jumps to 100 ms before the end. Running the clock 300 ms lets the song complete, and in
		// LIST_CYCLE the next song, index 3, starts.
		CooApplication.mediaPlayer.seekTo(CooApplication.mediaPlayer.getDuration() - 100);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		HostApplication.idle();
		assertEquals(3, CooApplication.currentPosition);
		// Looked up again because the popup's list was refreshed for the new song.
		rows = (RecyclerView) popup.getContentView().findViewById(R.id.playMusicLists);
		// Deleting row 1 shifts the list: Harbor moves up from position 2 to position 1, which
		// shows the popup keeps showing the live queue.
		rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.musicDelete).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Harbor", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.songName)).getText().toString());
	}

	@Test
	public void opensTheEqualizerAndTheVisualizerOfThePlayersSession() throws IOException {
		PlayMusicActivity player = open();
		click(player, R.id.eqBtn);
		assertEquals(EqualizerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		click(player, R.id.visualizerBtn);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The -1 default makes a missing extra fail the comparison instead of passing.
		assertEquals(CooApplication.mediaPlayer.getAudioSessionId(), intent.getIntExtra("AUDIOSESSION_ID", -1));
		ActivityController<VisualizerActivity> controller = Robolectric.buildActivity(VisualizerActivity.class, intent).create().start();
		VisualizerActivity screen = controller.get();
		// It asks to record audio; once allowed, the waveform delivered is drawn.
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
		shadowOf(app).grantPermissions(asked);
		// Robolectric does not deliver a permission result by itself, so the screen's callback is
		// called with the grant and request code 1.
		screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		// Frames wait for the clock rather than move it on, so captures come every tenth of a second.
		ShadowChoreographer.setPaused(true);
		controller.resume().visible();
		// Read by reflection, and kept so it can be checked after the screen lets it go.
		Visualizer visualizer = ReflectionHelpers.getField(screen, "mVisualizer");
		assertTrue(visualizer.getEnabled());
		// The device feeds it what plays: Blue Hour's samples at the player's position.
		click(player, R.id.playBtn);
		float[] first = nextWave(screen);
		seek(CooApplication.mediaPlayer.getCurrentPosition() + 12345);
		// 12345 ms further on, the samples differ, so the drawing follows the player's position.
		assertFalse(Arrays.equals(first, nextWave(screen)));

		// Leaving the screen lets the visualizer go.
		controller.pause();
		// Calling a released Visualizer throws IllegalStateException, so reaching fail means pause
		// did not release it.
		try {
			visualizer.getEnabled();
			fail("the visualizer is still held");
		} catch (IllegalStateException released) {
		}
	}

	/**
	 * Runs the clock a tenth of a second, to the visualizer screen's next capture, and returns the
	 * heights it draws, checked against the playing song's WAV samples at the player's position.
	 */
	private float[] nextWave(VisualizerActivity screen) throws IOException {
		// One capture interval. Frames are paused, so the clock moves only here.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View wave = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		float[] lines = drawnLines(wave);
		// The playing song's file, read by the path its Music entry holds.
		byte[] file = Files.readAllBytes(Paths.get(CooApplication.musicList.get(CooApplication.currentPosition).getData()));
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. Adding 8 steps
		// over the "data" tag and its 4-byte length, and the player's position is then added
		// straight on as a byte count.
		int at = new String(file, StandardCharsets.ISO_8859_1).indexOf("data") + 8 + CooApplication.mediaPlayer.getCurrentPosition();
		float half = wave.getHeight() / 2f;
		// A device's capture size: 1024 samples, 1023 lines.
		float[] heights = new float[1023];
		// 1023 lines of 4 floats each make 4092 values.
		assertEquals(heights.length * 4, lines.length);
		for (int i = 0; i < heights.length; i++) {
			// Index 1 of each group of four is the line's starting y.
			heights[i] = lines[i * 4 + 1];
			// 8-bit WAV samples are unsigned, and adding 128 then casting to byte turns them
			// signed. Raw 0xC0 reads as -64, becomes 64, and gives half * 1.5. Raw 0x40 becomes
			// -64, which gives half * 0.5.
			assertEquals(half + (byte) (file[at + i] + 128) * half / 128, heights[i], 0.01);
		}
		return heights;
	}

	/** Opens the player as the bottom bar of the main screen does. */
	private PlayMusicActivity open() {
		main.findViewById(R.id.playBottom).performClick();
		// The bottom bar starts the player for a result, so the Intent is taken from that record.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PlayMusicActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible.
		PlayMusicActivity player = Robolectric.buildActivity(PlayMusicActivity.class, intent).setup().get();
		HostApplication.idle();
		// Clears the queue so later checks of started activities see only what the test causes.
		shadowOf(app).clearNextStartedActivities();
		return player;
	}

	private void click(PlayMusicActivity player, int id) {
		player.findViewById(id).performClick();
		// Runs 200 ms of clock so short delayed posts fire, then drains whatever is left due.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper();
	}

	private void seek(int ms) {
		app.sendBroadcast(new Intent(SystemUtil.ACTION_SEEK).putExtra("seek", ms));
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View v, float x, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches at mid-height with no meta state. Both times are the current uptime.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	private static android.graphics.Bitmap background(PlayMusicActivity player) {
		return ((BitmapDrawable) ((ImageView) player.findViewById(R.id.bgLayout)).getDrawable()).getBitmap();
	}

	private static String text(PlayMusicActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** The lyric line drawn in the middle of the player's lyric view. */
	private static String currentLine(PlayMusicActivity player) {
		final View lyrics = player.findViewById(R.id.playLyricView);
		final String[] line = new String[1];
		lyrics.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Only text drawn on the view's vertical centre counts. If several pieces are
				// drawn there, the last one wins, and null means none was.
				if (y == lyrics.getHeight() / 2f) {
					line[0] = text;
				}
			}
		});
		return line[0];
	}

	/** The end points of the lines a view draws, x1, y1, x2, y2 each. */
	private static float[] drawnLines(View v) {
		final List<float[]> lines = new ArrayList<>();
		v.draw(new Canvas() {
			@Override
			public void drawLines(float[] pts, int offset, int count, Paint paint) {
				// Copies count floats from offset, so each record is independent of the array
				// passed in.
				float[] copy = new float[count];
				System.arraycopy(pts, offset, copy, 0, count);
				lines.add(copy);
			}
		});
		// The wave must be drawn in exactly one drawLines call.
		assertEquals(1, lines.size());
		return lines.get(0);
	}
}
