/*
 * Drives MainActivity through the launcher path and the main screen's controls, reading results
 * from views and from the static queue and player in CooApplication. start() launches the app,
 * creates the playback service from the Intent MainActivity queued, without running its start
 * command, and clears started activities; a test calls it after arranging any saved data. Clicks
 * are followed by HostApplication.idle() so queued work finishes before the assertions. queue()
 * reads titles in queue order, touch() sends events at a view's centre, and row(), operations()
 * and findList() reach home list rows and the menus they pop up.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScanMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.WelcomeActivity;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.DragSortListView;
import com.welnedor.topfreemusicaudio.music.player.music.view.MelodyView;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the start and the main screen's bottom bar, play queue and home list (issues 6
 * and 9), with the playback service run from the Intent MainActivity starts it with.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); tests that never call start() have no main screen.
	 */
	private MainActivity main;
	private ServiceController<MusicPlayService> service;

	private void start() {
		main = HostApplication.launch().get();
		// Only onCreate runs; the service is there to receive broadcasts, but its start command is
		// never run.
		service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create();
		// Discards what the launch started, so later checks of started activities see only what
		// the test triggers.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		HostApplication.idle();
	}

	private String bottom(int id) {
		// Scoped to the bottom bar, so a view with the same id elsewhere on the screen is not
		// read.
		return ((TextView) main.findViewById(R.id.playBottom).findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static List<String> queue() {
		List<String> titles = new ArrayList<String>();
		// The titles come back in queue order, matching currentPosition's indexing.
		for (Music m : CooApplication.musicList) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	private static void touch(View v, int action, View target) {
		// x is the target's centre inside its row; y adds the row's top because the target's own
		// top is relative to the row. This assumes the target sits directly in a row that sits
		// directly in v, with the row starting at x = 0.
		int x = target.getLeft() + target.getWidth() / 2;
		int y = ((View) target.getParent()).getTop() + target.getHeight() / 2;
		// Down time 0 and meta state 0; the action decides whether this is a press, a move or a
		// release.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the pool once the list has handled it.
		e.recycle();
	}

	@Test
	public void startAsksForStorageAndShowsTheSavedSong() {
		// A refused permission closes the splash and opens nothing.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
		shadowOf(app).clearNextStartedActivities();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
		// The second permission is refused, and that alone has to finish the splash.
		welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// One second of looper time lets any delayed finish or start happen before the checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The queue, song and progress saved on the last exit: Night Drive, then Harbor at 20 s.
		List<Music> byTitle = new MusicDao(app).getAllMusic("");
		MusicPreference saved = new MusicPreference(app);
		// The queue is stored as ids joined by commas, with a trailing comma.
		saved.saveMusicLists(byTitle.get(4).getId() + "," + byTitle.get(2).getId() + ",");
		// Position 1 selects the second queued song, Harbor.
		saved.savePosition(1);
		saved.saveProgress(20000);
		CooApplication.mediaPlayer = null;
		CooApplication.initData();
		start();
		assertEquals(6, CooApplication.totalMusicSize);
		assertEquals(Arrays.asList("Night Drive", "Harbor"), queue());
		assertEquals("Harbor", bottom(R.id.songName));
		assertEquals("Cole Vance", bottom(R.id.artistName));
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.playProgress);
		// The bar's maximum is Harbor's length in ms (38 s), and its progress is the saved 20000.
		assertEquals(38000, progress.getMax());
		assertEquals(20000, progress.getProgress());
		assertEquals(20000, CooApplication.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void bottomBarPlaysPausesAndSkips() {
		start();
		MelodyView melody = (MelodyView) main.findViewById(R.id.melodyView);
		click(R.id.playBtn);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		// The melody view animates only while the player plays.
		assertTrue(melody.isAnimation());
		click(R.id.playBtn);
		assertFalse(CooApplication.mediaPlayer.isPlaying());
		assertFalse(melody.isAnimation());

		click(R.id.nextBtn);
		assertEquals(1, CooApplication.currentPosition);
		assertEquals("Early Bird", bottom(R.id.songName));
		// Skipping also starts playback, even though it was paused just before.
		assertTrue(CooApplication.mediaPlayer.isPlaying());

		// With an empty queue the buttons only tell so.
		CooApplication.musicList.clear();
		click(R.id.nextBtn);
		assertEquals(app.getString(R.string.no_musics), ShadowToast.getTextOfLatestToast());
		// The failed skip leaves the position where it was.
		assertEquals(1, CooApplication.currentPosition);
	}

	@Test
	public void queueReordersRemovesCyclesModeAndClears() {
		start();
		click(R.id.playMusics);
		// The shade behind the queue panel shows while the panel is open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.shadowIma).getVisibility());
		assertEquals("Repeat all(6)", text(R.id.popPlayTitle));

		// Blue Hour, the current song, dragged by its handle onto the third row.
		DragSortListView list = (DragSortListView) main.findViewById(R.id.playMusicLists);
		// Press on row 0's handle, move twice over row 2's handle, then release there to drop the
		// song onto the third row.
		View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
		touch(list, MotionEvent.ACTION_DOWN, handle);
		View third = list.getChildAt(2).findViewById(R.id.drag_handle);
		touch(list, MotionEvent.ACTION_MOVE, third);
		touch(list, MotionEvent.ACTION_MOVE, third);
		touch(list, MotionEvent.ACTION_UP, third);
		HostApplication.idle();
		assertEquals(Arrays.asList("Early Bird", "Harbor", "Blue Hour", "Neon Rain", "Night Drive", "Open Window"), queue());
		// The current position follows the moved song: Blue Hour is now at index 2.
		assertEquals(2, CooApplication.currentPosition);

		// The cross on the first row removes Early Bird; Blue Hour stays current.
		View cross = list.getChildAt(0).findViewById(R.id.musicDelete);
		touch(list, MotionEvent.ACTION_DOWN, cross);
		touch(list, MotionEvent.ACTION_UP, cross);
		HostApplication.idle();
		assertEquals(5, CooApplication.getMusicListSize());
		// Removing a row above the current song shifts the position down by one, from 2 to 1.
		assertEquals(1, CooApplication.currentPosition);
		assertEquals("Blue Hour", CooApplication.getCurrentMusic().getTitle());
		assertEquals("Early Bird removed from the queue", ShadowToast.getTextOfLatestToast());
		assertEquals("Repeat all(5)", text(R.id.popPlayTitle));

		// Repeat all, repeat one, shuffle, then back to play in order; the mode is kept.
		click(R.id.popPlayMode);
		click(R.id.popPlayMode);
		click(R.id.popPlayMode);
		assertEquals(SystemUtil.LIST_ONCE, CooApplication.playMode);
		assertEquals(SystemUtil.LIST_ONCE, new MusicPreference(app).getPlayMode());
		assertEquals("Play in order(5)", text(R.id.popPlayTitle));
		// The side menu's footer shows the same mode.
		assertEquals(main.getResources().getStringArray(R.array.play_mode)[SystemUtil.LIST_ONCE - 1], text(R.id.playMode));

		// Clearing while a song plays stops it.
		click(R.id.playBtn);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		click(R.id.allClear);
		// Confirms the clear dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostApplication.idle();
		assertEquals(0, CooApplication.getMusicListSize());
		assertFalse(CooApplication.mediaPlayer.isPlaying());
		assertEquals(app.getString(R.string.no_musics), bottom(R.id.songName));

		// A tap on the shade closes the queue panel.
		click(R.id.shadowIma);
		assertEquals(View.GONE, main.findViewById(R.id.shadowIma).getVisibility());
	}

	@Test
	public void homeListReportsRowsHeaderAndScan() {
		start();
		// The header's add button: a new playlist, Road, with Harbor in it.
		click(R.id.addPlay);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Road");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostApplication.idle();
		// Index 0 of songLists is Favorites, so the new playlist is at index 1.
		SongList road = CooApplication.songLists.get(1);
		assertEquals("Road", road.getTitle());
		// Harbor (allMusicList index 2) is put into Road through the DAO directly, not through the
		// UI.
		new SongListDao(app).addMusicToPlay(CooApplication.allMusicList.get(2).getId(), road.getId());

		RecyclerView home = (RecyclerView) main.findViewById(R.id.songListView);
		// Favorites (row 1) has only "play"; Road (row 2) can also be renamed and deleted.
		assertEquals(1, operations(home, 1).getAdapter().getCount());
		ListView roadMenu = operations(home, 2);
		assertEquals(3, roadMenu.getAdapter().getCount());
		// Item 0 is "play": Road's songs replace the queue, and playback starts.
		roadMenu.performItemClick(null, 0, 0);
		HostApplication.idle();
		assertEquals(Arrays.asList("Harbor"), queue());
		assertTrue(CooApplication.mediaPlayer.isPlaying());

		// A tap on Road's row opens its songs.
		row(home, 2).performClick();
		HostApplication.idle();
		List<Fragment> pages = main.getSupportFragmentManager().getFragments();
		// The page just opened is the last fragment added.
		Toolbar toolbar = (Toolbar) pages.get(pages.size() - 1).getView().findViewById(R.id.toolbar);
		assertEquals("Road(1)", toolbar.getTitle().toString());

		// The scan entry waits for its result, which refreshes the count.
		main.findViewById(R.id.scanMusic).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(301, scan.requestCode);
		assertEquals(ScanMusicActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals("(6)", text(R.id.totalCount));
		// Removing a song from the list before the result comes back shows that the result, even
		// RESULT_CANCELED, recounts the list: 6 becomes 5.
		CooApplication.allMusicList.remove(0);
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("(5)", text(R.id.totalCount));
	}

	/** Taps the operation button of a home list row and returns the menu list it pops up. */
	private ListView operations(RecyclerView home, int row) {
		// The button opens a popup window; its content is read from the latest popup the
		// application recorded.
		row(home, row).findViewById(R.id.musicOperateBtn).performClick();
		HostApplication.idle();
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		// The content is either the menu list itself or a layout that holds it.
		return content instanceof ListView ? (ListView) content : findList((ViewGroup) content);
	}

	private static View row(RecyclerView list, int row) {
		// Scrolling and idling lay the row out first; findViewHolderForAdapterPosition returns
		// null for a row not laid out, and .itemView would then throw.
		list.scrollToPosition(row);
		HostApplication.idle();
		return list.findViewHolderForAdapterPosition(row).itemView;
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when there is none.
	 */
	private static ListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			// A nested group counts only when the recursive search finds a list inside it.
			if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
				return findList((ViewGroup) child);
			}
		}
		return null;
	}
}
