/*
 * Robolectric tests that drive the main screen as a user would, by clicking its header views and
 * home-list rows to open the song, artist, album, folder, recently-added and playlist screens,
 * then checking the results in CooApplication's static lists and position, the media content
 * provider, files on disk, sent broadcasts and started activities. The static helpers do the
 * user's side: they find the newest fragment of a type, scroll rows into view, work popups,
 * dialogs and popup menus, and read intents from the application shadow. Tests chain these helpers
 * in the same order a user's taps would come. Each test begins from a fresh launch in start().
 * Art-loading worker threads can be blocked on a latch to imitate a slow device, and
 * releaseWorkers frees them after every test.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.AllMusicFragment;
import com.welnedor.topfreemusicaudio.music.player.Activity.AllSingersFragment;
import com.welnedor.topfreemusicaudio.music.player.Activity.AllbumsFragment;
import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.EqualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.MusicFoldersFragment;
import com.welnedor.topfreemusicaudio.music.player.Activity.PlayMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.HeadListView;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3-8: the song, artist, album, folder, recently added and playlist lists, reached from the
 * home list's header and rows as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {

	/**
	 * Shadow lookups (started activities, popups, broadcasts) and content-resolver queries all go
	 * through this application.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private MainActivity main;

	@Before
	public void start() {
		main = HostApplication.launch().get();
		// Each getNextStartedActivity call pops one queued intent, so this loop empties the queue
		// and later startedScreen() or sharedText() calls see only intents the test itself caused.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// Only what the test itself starts counts.
		}
	}

	/** Clicks a view of the main screen and returns the list screen it opened. */
	static <T extends Fragment> T open(MainActivity main, int viewId, Class<T> type) {
		// The click only schedules the fragment change; shown() idles before looking for the
		// fragment.
		main.findViewById(viewId).performClick();
		return shown(main, type);
	}

	/** The newest screen of that type in the main screen's pager. */
	static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
		// Idling first lets the transaction that a click queued run; without it the new fragment
		// would not yet be in the manager's list.
		HostApplication.idle();
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		// Scans from the end so the last fragment of the type in the manager's list wins, for
		// example the songs screen opened from an artist row rather than an earlier one still held
		// in the pager.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (type.isInstance(all.get(i))) {
				return type.cast(all.get(i));
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	static <T extends View> T find(Fragment f, int id) {
		// Needs the fragment's view to exist; getView() is null before the view is created, which
		// would throw here.
		return f.getView().findViewById(id);
	}

	static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for positions that are not laid out, so
		// the scroll and the idle must come first or itemView throws.
		list.scrollToPosition(position);
		HostApplication.idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static View row(ListView list, int position) {
		list.setSelection(position);
		HostApplication.idle();
		// getChildAt counts only on-screen children, so the adapter position is shifted by the
		// first visible one: position 21 with row 15 at the top is child 6.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> titles(RecyclerView list, int id) {
		List<String> titles = new ArrayList<>();
		// Every row is scrolled into view in turn, so this reads lists taller than the screen too.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			titles.add(text(row(list, i), id));
		}
		return titles;
	}

	static List<String> titles(List<Music> musics) {
		List<String> titles = new ArrayList<>();
		for (Music m : musics) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	static Music song(String title) {
		// Exact, case-sensitive title match over the whole library; a missing song fails with its
		// title as the message.
		for (Music m : CooApplication.allMusicList) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		throw new AssertionError(title);
	}

	/** Clicks a view and waits for the popup window it shows. */
	static PopupWindow popup(View clicked) {
		clicked.performClick();
		// The popup can appear after posted work, so this waits until the application's latest
		// popup exists and is showing.
		HostApplication.runUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
		return shadowOf(app()).getLatestPopupWindow();
	}

	static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		HostApplication.idle();
	}

	/** Types into the latest dialog's own view, when it is a text field, and confirms. */
	static AlertDialog confirm(String text) {
		// A null text only presses the positive button; otherwise the dialog's custom view must be
		// an EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostApplication.idle();
		// The dialog is returned so callers can check isShowing(): a rejected name leaves it open,
		// an accepted one closes it.
		return dialog;
	}

	/** Picks an item of the menu that a click on anchor pops up; returns the item ids offered. */
	static List<Integer> menu(View anchor, int itemId) {
		PopupWindow popup = popup(anchor);
		// The menu rows sit in a ListView somewhere inside the popup's content.
		ListView list = findList(popup.getContentView());
		ListAdapter adapter = list.getAdapter();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((MenuItem) adapter.getItem(i)).getItemId());
			// Every item id is recorded, and only the matching one is clicked; passing 0 clicks
			// none, so a caller can just read which actions are offered.
			if (ids.get(i) == itemId) {
				list.performItemClick(null, i, i);
			}
		}
		// Dismissed whether or not an item was picked, so the next popup() call finds a new
		// window.
		popup.dismiss();
		HostApplication.idle();
		return ids;
	}

	/**
	 * Depth-first in child order, returning the first ListView found, or null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String lastBroadcast() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Throws when nothing has been broadcast, since get(-1) is out of range.
		return sent.get(sent.size() - 1).getAction();
	}

	static String sharedText() {
		// Consumes the next started intent, which must be a chooser; the shared text sits on the
		// intent wrapped inside it.
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static String startedScreen() {
		Intent started = shadowOf(app()).getNextStartedActivity();
		// Null when nothing more was started. Each call consumes one intent, so two calls report
		// two different screens.
		return started == null ? null : started.getComponent().getClassName();
	}

	static String mediaTitle(int id) {
		// Queries the provider by _id. A null result means the row is gone, which is how deletions
		// are checked.
		Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.TITLE}, "_id=?", new String[]{String.valueOf(id)}, null);
		String title = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return title;
	}

	static List<Integer> members(SongList list) {
		List<Integer> ids = new ArrayList<>();
		// Reads the members from the database through SongListDao rather than from the in-memory
		// SongList.
		for (int id : new SongListDao(app()).getPlayListMusicIDs(list.getId())) {
			ids.add(id);
		}
		return ids;
	}

	private static String title(Fragment f) {
		return ((Toolbar) find(f, R.id.toolbar)).getTitle().toString();
	}

	@Test
	public void allSongsTapQueuesTheListAndOpensThePlayerUnlessTurnedOff() {
		AllMusicFragment all = open(main, R.id.mainIma, AllMusicFragment.class);
		// Six songs in the library when the test starts.
		assertEquals("All Songs(6)", title(all));
		RecyclerView list = find(all, R.id.allMusicList);
		// Tapping row 1 makes the whole library the play queue, with index 1 as the current song.
		row(list, 1).performClick();
		HostApplication.idle();
		assertEquals(CooApplication.allMusicList, CooApplication.musicList);
		assertEquals(1, CooApplication.currentPosition);
		assertEquals("paceapps.mediaPlayer.pure.action.PLAY", lastBroadcast());
		assertEquals(PlayMusicActivity.class.getName(), startedScreen());

		// commit() writes synchronously, so the next tap already reads the turned-off setting.
		app().getSharedPreferences("preferences_settings", 0).edit().putBoolean("auto_enter_play", false).commit();
		row(list, 4).performClick();
		HostApplication.idle();
		assertEquals(4, CooApplication.currentPosition);
		// With auto_enter_play false, the position still moves to 4 but no player screen starts.
		assertNull(startedScreen());
	}

	@Test
	public void aSongIsFavouredAddedToANewPlaylistSharedAndTunedInTheEqualizer() {
		RecyclerView list = find(open(main, R.id.mainIma, AllMusicFragment.class), R.id.allMusicList);
		Music harbor = song("Harbor");
		// Rows follow title order (Blue Hour, Early Bird, Harbor, ...), so row 2 is Harbor.
		PopupWindow actions = popup(row(list, 2).findViewById(R.id.musicOperateBtn));
		assertEquals("Harbor", text(actions.getContentView(), R.id.songName));
		click(actions, R.id.musicFavorite);
		assertTrue(harbor.isFavorite());
		// The first playlist in songLists is Favorites, so favouring a song makes it a member
		// there, and home row 1 shows the new count.
		assertEquals(Arrays.asList(harbor.getId()), members(CooApplication.songLists.get(0)));
		assertEquals("1 songs ", text(row((RecyclerView) main.findViewById(R.id.songListView), 1), R.id.musicCount));

		click(actions, R.id.addSongSingle);
		// addSongSingle opens a second popup listing the playlists, separate from the song's
		// action popup.
		PopupWindow lists = shadowOf(app()).getLatestPopupWindow();
		assertTrue(lists != actions && lists.isShowing());
		click(lists, R.id.addSongPlay);
		confirm("Road Trip");
		// The new playlist comes second in songLists, after Favorites.
		SongList roadTrip = CooApplication.songLists.get(1);
		assertEquals("Road Trip", roadTrip.getTitle());
		// Row 1 of the playlist popup is Road Trip, matching its index in songLists; tapping it
		// adds Harbor and closes the popup.
		row((RecyclerView) lists.getContentView().findViewById(R.id.allMusicPlay), 1).performClick();
		HostApplication.idle();
		assertEquals(Arrays.asList(harbor.getId()), members(roadTrip));
		assertEquals(1, roadTrip.getSongCounts());
		assertFalse(lists.isShowing());

		actions = popup(row(list, 2).findViewById(R.id.musicOperateBtn));
		click(actions, R.id.musicShare);
		assertEquals("Listen to Harbor", sharedText());
		click(actions, R.id.musicEQ);
		assertEquals(EqualizerActivity.class.getName(), startedScreen());
	}

	@Test
	public void aRenameIsSavedAndAnEmptyOrUnchangedNameKeepsTheDialogOpen() {
		RecyclerView list = find(open(main, R.id.mainIma, AllMusicFragment.class), R.id.allMusicList);
		Music harbor = song("Harbor");
		PopupWindow actions = popup(row(list, 2).findViewById(R.id.musicOperateBtn));
		click(actions, R.id.editMusic);
		// A name of only a space is rejected and keeps the dialog open.
		assertTrue(confirm(" ").isShowing());
		// An unchanged name is rejected as well, and the provider keeps the old title.
		assertTrue(confirm("Harbor").isShowing());
		assertEquals("Harbor", mediaTitle(harbor.getId()));
		// A new name closes the dialog and reaches the provider row, the Music object and the
		// visible row.
		assertFalse(confirm("Harbor Lights").isShowing());
		assertEquals("Harbor Lights", mediaTitle(harbor.getId()));
		assertEquals("Harbor Lights", harbor.getTitle());
		assertEquals("Harbor Lights", text(row(list, 2), R.id.songName));
	}

	@Test
	public void aDeletedSongLeavesTheLibraryAndItsFileGoesOnlyWhenTicked() {
		AllMusicFragment all = open(main, R.id.mainIma, AllMusicFragment.class);
		RecyclerView list = find(all, R.id.allMusicList);
		Music neon = song("Neon Rain"), night = song("Night Drive");
		// Open Window is made the current song, at index 5 in title order, to check that it stays
		// current after songs before it are removed.
		CooApplication.currentPosition = CooApplication.musicList.indexOf(song("Open Window"));
		// Neon Rain is put into Favorites so the deletion can be seen to leave the playlist too.
		new SongListDao(app()).addMusicToPlay(neon.getId(), CooApplication.songLists.get(0).getId());

		// Row 3 in title order is Neon Rain.
		click(popup(row(list, 3).findViewById(R.id.musicOperateBtn)), R.id.musicDelete);
		// Clicking the dialog's own view ticks the box that also deletes the file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().performClick();
		confirm(null);
		assertFalse(CooApplication.allMusicList.contains(neon));
		assertFalse(CooApplication.musicList.contains(neon));
		assertNull(mediaTitle(neon.getId()));
		assertFalse(new File(neon.getData()).exists());
		assertEquals(0, CooApplication.songLists.get(0).getSongCounts());
		// One of the six songs is gone, so the home total reads 5.
		assertEquals("(5)", ((TextView) main.findViewById(R.id.totalCount)).getText().toString());

		// The box is unticked this time: the file stays.
		click(popup(row(list, 3).findViewById(R.id.musicOperateBtn)), R.id.musicDelete);
		confirm(null);
		assertNull(mediaTitle(night.getId()));
		assertTrue(new File(night.getData()).exists());
		assertEquals(Arrays.asList("Blue Hour", "Early Bird", "Harbor", "Open Window"), titles(CooApplication.allMusicList));
		// Both stood before the playing song, which stays the current one.
		assertEquals("Open Window", CooApplication.getCurrentMusic().getTitle());
		assertEquals("All Songs(4)", title(all));
		// Open Window now stands in Neon Rain's old row: renamed there, it shows its own cover.
		click(popup(row(list, 3).findViewById(R.id.musicOperateBtn)), R.id.editMusic);
		confirm("Open Door");
		// runUntil returns whether the condition was met, so the cover must become visible within
		// its wait.
		assertTrue(HostApplication.runUntil(() -> list.findViewHolderForAdapterPosition(3).itemView
				.findViewById(R.id.circleMusic).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aPlaylistTakesTheTickedSongsAndARemovalOnlyLeavesTheList() {
		// The first fragment in the manager holds the home list, and its row 1 opens Favorites.
		RecyclerView home = find(main.getSupportFragmentManager().getFragments().get(0), R.id.songListView);
		row(home, 1).performClick();
		AllMusicFragment favorites = shown(main, AllMusicFragment.class);
		assertEquals("Favorites(0)", title(favorites));
		assertEquals(View.VISIBLE, find(favorites, R.id.emptyLayout).getVisibility());
		PopupWindow add = popup(find(favorites, R.id.listAddMusic));
		RecyclerView choices = add.getContentView().findViewById(R.id.addMusicList);
		// Favorites starts empty, so all six library songs are offered.
		assertEquals(6, choices.getAdapter().getItemCount());
		// Rows 0 and 2 in title order are Blue Hour and Harbor.
		row(choices, 0).findViewById(R.id.selectBox).performClick();
		row(choices, 2).findViewById(R.id.selectBox).performClick();
		assertEquals("2 selected", text(add.getContentView(), R.id.selectText));
		click(add, R.id.addBtn);

		Music blue = song("Blue Hour"), harbor = song("Harbor");
		RecyclerView list = find(favorites, R.id.allMusicList);
		assertEquals(Arrays.asList("Blue Hour", "Harbor"), titles(list, R.id.songName));
		assertEquals("Favorites(2)", title(favorites));
		assertEquals(View.GONE, find(favorites, R.id.emptyLayout).getVisibility());
		assertEquals(Arrays.asList(blue.getId(), harbor.getId()), members(CooApplication.songLists.get(0)));
		assertTrue(blue.isFavorite() && harbor.isFavorite());
		assertEquals("2 songs ", text(row(home, 1), R.id.musicCount));
		favorites.getView().findViewById(R.id.listAddMusic).performClick();
		HostApplication.idle();
		// Reopening the add popup offers only 6 - 2 = 4 songs, leaving out those already in the
		// list.
		assertEquals(4, choices.getAdapter().getItemCount());
		add.dismiss();

		// Removing a song from a playlist screen needs no confirmation dialog, unlike deleting
		// from All Songs.
		click(popup(row(list, 0).findViewById(R.id.musicOperateBtn)), R.id.musicDelete);
		assertEquals(Arrays.asList(harbor.getId()), members(CooApplication.songLists.get(0)));
		assertEquals(Arrays.asList("Harbor"), titles(list, R.id.songName));
		assertEquals("Favorites(1)", title(favorites));
		assertFalse(blue.isFavorite());
		// Blue Hour leaves Favorites and loses its favourite mark but stays in the library.
		assertTrue(CooApplication.allMusicList.contains(blue));
		assertEquals(1, CooApplication.songLists.get(0).getSongCounts());
	}

	@Test
	public void playlistsAreCreatedRenamedPlayedOpenedAndDeletedWithFavoritesFirst() {
		RecyclerView home = find(main.getSupportFragmentManager().getFragments().get(0), R.id.songListView);
		assertEquals("Favorites", text(row(home, 1), R.id.songTitle));
		// Passing 0 reads the menu without picking: Favorites offers only the play action.
		assertEquals(Arrays.asList(R.id.playBtn), menu(row(home, 1).findViewById(R.id.musicOperateBtn), 0));

		main.findViewById(R.id.addPlay).performClick();
		// A blank name creates no playlist, so Favorites remains the only one.
		confirm(" ");
		assertEquals(1, CooApplication.songLists.size());
		main.findViewById(R.id.addPlay).performClick();
		confirm("Road Trip");
		SongList trip = CooApplication.songLists.get(1);
		assertEquals("Road Trip", text(row(home, 2), R.id.songTitle));
		menu(row(home, 2).findViewById(R.id.musicOperateBtn), R.id.editBtn);
		confirm("Drive Time");
		assertEquals("Drive Time", text(row(home, 2), R.id.songTitle));
		// songLists is read again only after getAllSongList(), so the title checked is the one
		// present after that reload, not the object taken before the rename.
		new SongListDao(app()).getAllSongList();
		trip = CooApplication.songLists.get(1);
		assertEquals("Drive Time", trip.getTitle());

		// A copy of the queue, used to prove that playing an empty playlist leaves the queue
		// alone.
		List<Music> queue = new ArrayList<>(CooApplication.musicList);
		menu(row(home, 2).findViewById(R.id.musicOperateBtn), R.id.playBtn);
		assertEquals("No songs", ShadowToast.getTextOfLatestToast());
		assertEquals(queue, CooApplication.musicList);
		// Its one song is the clip that the library leaves out for being short: nothing plays.
		Cursor clip = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, "title=?", new String[]{"Quick Jingle"}, null);
		clip.moveToFirst();
		new SongListDao(app()).addMusicToPlay(clip.getInt(0), trip.getId());
		clip.close();
		// A position other than 0 shows that a playlist with nothing playable does not reset it.
		CooApplication.currentPosition = 2;
		// Clears the earlier toast so the next assertion sees a newly shown one.
		ShadowToast.reset();
		menu(row(home, 2).findViewById(R.id.musicOperateBtn), R.id.playBtn);
		assertEquals("No songs", ShadowToast.getTextOfLatestToast());
		assertEquals(2, CooApplication.currentPosition);
		new SongListDao(app()).addMusicToPlay(song("Open Window").getId(), trip.getId());
		new SongListDao(app()).addMusicToPlay(song("Harbor").getId(), trip.getId());
		menu(row(home, 2).findViewById(R.id.musicOperateBtn), R.id.playBtn);
		// The queue becomes the playlist's playable songs in the order added, starting at index 0.
		assertEquals(Arrays.asList("Open Window", "Harbor"), titles(CooApplication.musicList));
		assertEquals(0, CooApplication.currentPosition);
		assertEquals("paceapps.mediaPlayer.pure.action.PLAY", lastBroadcast());

		row(home, 2).performClick();
		AllMusicFragment opened = shown(main, AllMusicFragment.class);
		// The playlist has three members, but the short clip is not counted, so the title shows 2.
		assertEquals("Drive Time(2)", title(opened));
		// Returns to the home list before using its rows again.
		main.onBack();
		HostApplication.idle();

		menu(row(home, 2).findViewById(R.id.musicOperateBtn), R.id.deleteBtn);
		// Deleting the playlist takes one row off the home list.
		assertEquals(2, home.getAdapter().getItemCount());
		new SongListDao(app()).getAllSongList();
		assertEquals(1, CooApplication.songLists.size());
	}

	@Test
	public void recentlyAddedListsTheNewestFirst() {
		AllMusicFragment recent = open(main, R.id.recentAdd, AllMusicFragment.class);
		// Recently Added lists the same six songs as All Songs, in newest-first order rather than
		// by title.
		assertEquals("Recently Added(6)", title(recent));
		assertEquals(Arrays.asList("Blue Hour", "Open Window", "Early Bird", "Night Drive", "Neon Rain", "Harbor"),
				titles((RecyclerView) find(recent, R.id.allMusicList), R.id.songName));
	}

	/** Twenty more artists and albums, B01 to B20, so that the lists are longer than the screen. */
	private static void addFillers() {
		// Each filler is its own artist and album. %02d pads the number, so i = 1 gives B01 and i
		// = 20 gives B20, which keeps them in order by name.
		for (int i = 1; i <= 20; i++) {
			ContentValues v = new ContentValues();
			String name = String.format("B%02d", i);
			v.put(MediaStore.Audio.Media.DATA, "/filler/" + name + ".wav");
			v.put(MediaStore.Audio.Media.TITLE, name);
			v.put(MediaStore.Audio.Media.ARTIST, name);
			v.put(MediaStore.Audio.Media.ALBUM, name);
			// Each filler lasts 60000 ms, one minute.
			v.put(MediaStore.Audio.Media.DURATION, 60000);
			app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** Touches the letter index at a letter and returns the first row the list then shows. */
	private static int touchLetter(Fragment f, ListView list, String letter) {
		View index = find(f, R.id.fastFindView);
		// The index has 28 equal slots in this order; "C" is slot 3, so y = 3.5 * height / 28, the
		// middle of its slot.
		int c = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
		float y = (c + 0.5f) * index.getHeight() / 28;
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		HostApplication.idle();
		TextView shown = null;
		// The letter overlay is a sibling of the index view; the last child with id letter is the
		// one kept.
		for (int i = 0; i < ((ViewGroup) index.getParent()).getChildCount(); i++) {
			View v = ((ViewGroup) index.getParent()).getChildAt(i);
			shown = v.getId() == R.id.letter ? (TextView) v : shown;
		}
		assertEquals(letter, shown.getText().toString());
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		HostApplication.idle();
		// Lifting the finger hides the overlay again.
		assertEquals(View.GONE, shown.getVisibility());
		return list.getFirstVisiblePosition();
	}

	/**
	 * Starts already at zero, so the countDown in releaseWorkers does nothing when a test never
	 * held the workers.
	 */
	private CountDownLatch hold = new CountDownLatch(0);

	@After
	public void releaseWorkers() {
		hold.countDown();
	}

	/** Keeps the app's four worker threads busy until hold is counted down, as a slow device would. */
	private void holdWorkers() {
		// Each call makes a new latch, so a second hold blocks again after an earlier release.
		// Storing it in hold lets releaseWorkers free the tasks even when an assertion fails.
		final CountDownLatch latch = hold = new CountDownLatch(1);
		for (int i = 0; i < 4; i++) {
			ThreadExecutorUtil.getInstance().execute(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the pool thread can see it.
					Thread.currentThread().interrupt();
				}
			});
		}
	}

	/** Scrolls to a row without waiting for the workers. */
	private static void scroll(ListView list, int position) {
		list.setSelection(position);
		// Waits only until the list has laid out, so rows get bound while the held loads are still
		// pending.
		HostApplication.runUntil(() -> !list.isLayoutRequested());
	}

	/** The rows on screen that show a cover. */
	private static List<Integer> covers(ListView list, int circleId) {
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(circleId).getVisibility() == View.VISIBLE) {
				// Records adapter positions, the first visible position plus the child index, for
				// rows whose cover view is visible.
				rows.add(list.getFirstVisiblePosition() + i);
			}
		}
		return rows;
	}

	@Test
	public void artistsShowCountsMoveByLetterFilterAndOpen() {
		addFillers();
		AllSingersFragment artists = open(main, R.id.artistLayout, AllSingersFragment.class);
		ListView list = find(artists, R.id.allSingersList);
		// 22 artists: the 20 fillers plus Alba Reed and Cole Vance.
		HostApplication.runUntil(() -> list.getAdapter().getCount() == 22);
		HostApplication.idle();
		// While the art queries wait, Alba Reed's row, reused further down, shows no cover, and the
		// late answers for the rows scrolled past do not land on the rows shown since.
		holdWorkers();
		// Jumping far down and back reuses row views while their art answers are still waiting.
		scroll(list, 21);
		scroll(list, 10);
		assertEquals(Arrays.asList(), covers(list, R.id.circleArtist));
		scroll(list, 0);
		hold.countDown();
		HostApplication.idle();
		// Alba Reed sorts first, at row 0, and Cole Vance last, at row 21.
		assertEquals("Alba Reed", text(row(list, 0), R.id.singerName));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.circleArtist).getVisibility());
		assertEquals("3 songs ", text(row(list, 0), R.id.musicCount));
		assertEquals("Cole Vance", text(row(list, 21), R.id.singerName));
		assertEquals("3 songs ", text(row(list, 21), R.id.musicCount));
		// The list asks at each scroll: the pinned letter is pushed up by the next one at the last
		// B row, and not before.
		HeadListView.HeaderAdapter headers = (HeadListView.HeaderAdapter) list.getAdapter();
		// Rows 1 to 20 are B01 to B20, so position 20 is the last B row, where the state changes
		// from 1 to 2.
		assertEquals(1, headers.getHeaderState(19));
		assertEquals(2, headers.getHeaderState(20));

		// Touching A lands on row 0 and B on row 1, the first filler; C lies further down.
		assertEquals(0, touchLetter(artists, list, "A"));
		assertTrue(touchLetter(artists, list, "C") > 0);
		assertEquals(1, touchLetter(artists, list, "B"));

		find(artists, R.id.searchButton).performClick();
		((EditText) find(artists, R.id.searchEdit)).setText("COLE");
		HostApplication.idle();
		assertEquals(1, list.getAdapter().getCount());
		// Cole Vance's album has no cover, whatever row 0 showed before.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.circleArtist).getVisibility());
		// The row is opened through its content layout, not through the row itself.
		row(list, 0).findViewById(R.id.contentLayout).performClick();
		AllMusicFragment songs = shown(main, AllMusicFragment.class);
		assertEquals("Cole Vance(3)", title(songs));
		assertEquals(Arrays.asList("Harbor", "Neon Rain", "Night Drive"),
				titles((RecyclerView) find(songs, R.id.allMusicList), R.id.songName));
	}

	@Test
	public void albumsShowCountsAndArtMoveByLetterFilterAndOpen() {
		addFillers();
		AllbumsFragment albums = open(main, R.id.albumLayout, AllbumsFragment.class);
		ListView list = find(albums, R.id.albumsList);
		// 23 albums: the 20 fillers plus City Lights, Coastline and Morning Light, which sort
		// after them at rows 20 to 22.
		HostApplication.runUntil(() -> list.getAdapter().getCount() == 23);
		HostApplication.idle();
		// Morning Light's cover comes after its row was reused for another album: it stays off.
		holdWorkers();
		scroll(list, 22);
		scroll(list, 10);
		scroll(list, 0);
		hold.countDown();
		HostApplication.idle();
		// No row on screen shows a cover after the release, because the late answers came for rows
		// that have since been reused.
		assertEquals(Arrays.asList(), covers(list, R.id.circleAlbum));
		String[][] expected = {{"City Lights", "2 music"}, {"Coastline", "1 music"}, {"Morning Light", "3 music"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], text(row(list, 20 + i), R.id.singerName));
			assertEquals(expected[i][1], text(row(list, 20 + i), R.id.musicCount));
		}
		// Lets the art loads that row() started settle before the covers are checked.
		HostApplication.idle();
		assertEquals(View.VISIBLE, row(list, 22).findViewById(R.id.circleAlbum).getVisibility());
		assertEquals(View.GONE, row(list, 21).findViewById(R.id.circleAlbum).getVisibility());
		// Its row, reused while the next loads wait, shows no cover.
		holdWorkers();
		// The second hold blocks new loads while Morning Light's row scrolls away and is reused.
		scroll(list, 10);
		scroll(list, 5);
		assertEquals(Arrays.asList(), covers(list, R.id.circleAlbum));
		hold.countDown();

		// M lies past the fillers; B lands on row 0, the first filler, since none of the three
		// named albums starts with A.
		assertTrue(touchLetter(albums, list, "M") > 0);
		assertEquals(0, touchLetter(albums, list, "B"));

		find(albums, R.id.searchButton).performClick();
		((EditText) find(albums, R.id.searchEdit)).setText("morning");
		HostApplication.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.circleAlbum).getVisibility());
		row(list, 0).findViewById(R.id.contentLayout).performClick();
		AllMusicFragment songs = shown(main, AllMusicFragment.class);
		assertEquals("Morning Light(3)", title(songs));
		assertEquals(Arrays.asList("Blue Hour", "Early Bird", "Open Window"),
				titles((RecyclerView) find(songs, R.id.allMusicList), R.id.songName));
		assertTrue(((android.widget.ImageView) find(songs, R.id.album_art)).getDrawable() != null);
	}

	@Test
	public void leavingTheArtistAndAlbumListsBeforeTheyLoadIsHarmless() {
		List<Runnable> loads = new ArrayList<>();
		// Async loads are collected here instead of being run, so each list can be left before its
		// load finishes.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		for (int id : new int[]{R.id.artistLayout, R.id.albumLayout}) {
			main.findViewById(id).performClick();
			HostApplication.idle();
			main.onBack();
			HostApplication.idle();
		}
		// The two loads run only now, after the lists were left.
		assertEquals(2, loads.size());
		for (Runnable load : loads) {
			// Running them after both lists are gone must not throw; the test has no other check.
			load.run();
		}
		HostApplication.idle();
	}

	@Test
	public void foldersShowCountsSharePlayAndOpen() {
		MusicFoldersFragment folders = open(main, R.id.musicFolders, MusicFoldersFragment.class);
		ListView list = find(folders, R.id.musicFoldersList);
		// Two folders: Sunrise, holding Blue Hour, Early Bird and Open Window, and Mixed, holding
		// the other three.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Sunrise", text(row(list, 0), R.id.folderName));
		// The folder info joins the song count and the folder's path, taken here from one of its
		// songs.
		assertEquals("3 songs " + song("Blue Hour").getFolderPath(), text(row(list, 0), R.id.folderInfo));
		assertEquals("Mixed", text(row(list, 1), R.id.folderName));

		menu(row(list, 0).findViewById(R.id.folderOperateBtn), R.id.shareBtn);
		// Shared folder text lists each title followed by a comma, the last one included.
		assertEquals("Listen to Blue Hour,Early Bird,Open Window,", sharedText());
		menu(row(list, 1).findViewById(R.id.folderOperateBtn), R.id.playBtn);
		assertEquals(Arrays.asList("Harbor", "Neon Rain", "Night Drive"), titles(CooApplication.musicList));
		assertEquals(0, CooApplication.currentPosition);
		assertEquals("paceapps.mediaPlayer.pure.action.PLAY", lastBroadcast());

		// Opening a folder is an item click on the list itself, unlike the artist and album rows.
		list.performItemClick(row(list, 1), 1, 0);
		AllMusicFragment songs = shown(main, AllMusicFragment.class);
		assertEquals("Mixed(3)", title(songs));
	}

	@Test
	public void deletingAFolderRemovesItsSongsAndTheirFilesOnlyWhenTicked() {
		MusicFoldersFragment folders = open(main, R.id.musicFolders, MusicFoldersFragment.class);
		ListView list = find(folders, R.id.musicFoldersList);
		Music blue = song("Blue Hour"), harbor = song("Harbor");
		// Harbor, in the Mixed folder, is made current to check it stays current once Sunrise is
		// gone.
		CooApplication.currentPosition = CooApplication.musicList.indexOf(harbor);
		menu(row(list, 0).findViewById(R.id.folderOperateBtn), R.id.deleteBtn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().performClick();
		confirm(null);
		assertNull(mediaTitle(blue.getId()));
		assertFalse(new File(blue.getData()).exists());
		assertEquals(Arrays.asList("Harbor", "Neon Rain", "Night Drive"), titles(CooApplication.allMusicList));
		assertEquals(harbor, CooApplication.getCurrentMusic());
		// Only Mixed is left, and the home total falls from 6 to 3.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("(3)", ((TextView) main.findViewById(R.id.totalCount)).getText().toString());

		// The box is unticked this time: the files stay.
		menu(row(list, 0).findViewById(R.id.folderOperateBtn), R.id.deleteBtn);
		confirm(null);
		assertTrue(new File(harbor.getData()).exists());
		assertTrue(CooApplication.allMusicList.isEmpty());
	}
}
