/*
 * Robolectric tests for the search fragment opened from the home screen's search button. Each test
 * types into the search box, reads the result rows, and acts on them through row buttons, popups
 * and dialogs. It then checks CooApplication's lists, the saved history from HistoryDao, song-list
 * members and media titles. The shared helpers (open, find, row, confirm, popup, song, members,
 * mediaTitle and others) come from LibraryListsTest by static import. The start method first
 * drains earlier started activities so each test sees only what it starts.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.PlayMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.SearchLocalFragment;
import com.welnedor.topfreemusicaudio.music.player.entity.History;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.HostApplication;

import static com.welnedor.topfreemusicaudio.music.player.LibraryListsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the search screen, opened from the home screen's search button.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private SearchLocalFragment search;
	private EditText edit;
	private RecyclerView results, history;

	@Before
	public void start() {
		search = open(HostApplication.launch().get(), R.id.searchBtn, SearchLocalFragment.class);
		// Each call removes one queued Intent, so the loop ends once the queue is empty.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// Only what the test starts counts.
		}
		edit = find(search, R.id.searchEdit);
		results = find(search, R.id.resultList);
		history = find(search, R.id.historyList);
	}

	/** Types a query and returns the titles of the result rows shown. */
	private List<String> found(String text) {
		edit.setText(text);
		// Idling lets the filter run before the rows are read.
		HostApplication.idle();
		List<String> shown = new ArrayList<>();
		// Reads the laid-out child rows, which is what is actually shown, not the adapter's count.
		for (int i = 0; i < results.getChildCount(); i++) {
			shown.add(text(results.getChildAt(i), R.id.songName));
		}
		return shown;
	}

	@Test
	public void aPlayedResultIsQueuedAndKeptOnceInHistoryWhoseRowsSearchAndDelete() {
		// "AR" matches "ear" in Early Bird and "ar" in Harbor. The same two titles come back for
		// lower-case "ar" below, so matching ignores case.
		assertEquals(Arrays.asList("Early Bird", "Harbor"), found("AR"));
		assertEquals(View.GONE, history.getVisibility());
		// The same result row is played twice. Each time the player must start before the loop
		// goes on.
		for (int i = 0; i < 2; i++) {
			row(results, 1).performClick();
			assertTrue(HostApplication.runUntil(() -> PlayMusicActivity.class.getName().equals(startedScreen())));
		}
		// The queue becomes the results, and the position points at the song tapped.
		assertEquals(Arrays.asList("Early Bird", "Harbor"), titles(CooApplication.musicList));
		assertEquals(1, CooApplication.currentPosition);
		assertEquals("paceapps.mediaPlayer.pure.action.PLAY", lastBroadcast());
		List<History> kept = new HistoryDao(app()).getAllHistory();
		// Two plays of one song leave a single history entry.
		assertEquals(1, kept.size());
		assertEquals("Harbor", kept.get(0).getSongs());

		// Clearing the box swaps the results for the history at once, without idling.
		edit.setText("");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(Arrays.asList("Harbor"), titles(history, R.id.songTitle));
		// Tapping a history row puts its text back in the box and searches it.
		row(history, 0).performClick();
		HostApplication.idle();
		assertEquals("Harbor", edit.getText().toString());
		assertEquals(Arrays.asList("Harbor"), titles(results, R.id.songName));
		// The queue is a copy of the results it was played from: later searches leave it.
		assertEquals(Arrays.asList("Early Bird", "Harbor"), titles(CooApplication.musicList));

		edit.setText("");
		// With the box empty again, row 0 of the history is Harbor's entry, and its delete button
		// removes it both from the list and from storage.
		row(history, 0).findViewById(R.id.historyDel).performClick();
		HostApplication.idle();
		assertEquals(0, history.getAdapter().getItemCount());
		assertTrue(new HistoryDao(app()).getAllHistory().isEmpty());
	}

	@Test
	public void aSearchWithNoResultClearsTheRowsAndABlankSearchKeyOnlyWarns() {
		assertEquals(2, found("ar").size());
		final boolean[] redrawn = {false};
		// Records whether the adapter announces a full change.
		results.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// The adapter must be told about an empty result, or the old rows would stay on screen.
		assertEquals(Collections.emptyList(), found("zzz"));
		assertTrue(redrawn[0]);
		View empty = find(search, R.id.emptyLayout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		edit.setText("");
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, history.getVisibility());

		// Spaces only count as blank, so pressing search in the keyboard warns instead of
		// searching.
		edit.setText("   ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Song name cannot be empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aResultIsFavouredRenamedAddedToANewPlaylistAndShared() {
		found("ar");
		Music harbor = song("Harbor");
		// Favouring adds the song to the first song list and raises that list's count to 1.
		row(results, 1).findViewById(R.id.favoriteIcon).performClick();
		assertTrue(harbor.isFavorite());
		assertEquals(Arrays.asList(harbor.getId()), members(CooApplication.songLists.get(0)));
		assertEquals(1, CooApplication.songLists.get(0).getSongCounts());

		PopupWindow actions = popup(row(results, 1).findViewById(R.id.musicOperateBtn));
		assertEquals("Harbor", ((TextView) actions.getContentView().findViewById(R.id.songName)).getText().toString());
		click(actions, R.id.editMusic);
		// The first confirm leaves the edit dialog up. Confirming with the new title closes it and
		// renames the stored title, the Music object and the row.
		assertTrue(confirm("Harbor").isShowing());
		assertFalse(confirm("Harbor Lights").isShowing());
		assertEquals("Harbor Lights", mediaTitle(harbor.getId()));
		assertEquals("Harbor Lights", harbor.getTitle());
		assertEquals("Harbor Lights", text(row(results, 1), R.id.songName));

		click(actions, R.id.addSongSingle);
		PopupWindow lists = shadowOf(app()).getLatestPopupWindow();
		click(lists, R.id.addSongPlay);
		// A playlist made here becomes the second song list. Its row is then chosen to add Harbor,
		// which closes the picker.
		confirm("Road Trip");
		SongList trip = CooApplication.songLists.get(1);
		assertEquals("Road Trip", trip.getTitle());
		row((RecyclerView) lists.getContentView().findViewById(R.id.allMusicPlay), 1).performClick();
		HostApplication.idle();
		assertEquals(Arrays.asList(harbor.getId()), members(trip));
		assertFalse(lists.isShowing());

		click(popup(row(results, 0).findViewById(R.id.musicOperateBtn)), R.id.musicShare);
		// Share text is "Listen to " followed by the row's title.
		assertEquals("Listen to Early Bird", sharedText());
	}

	@Test
	public void aDeletedResultLeavesTheLibraryAndItsFileGoesOnlyWhenTicked() {
		found("ar");
		Music early = song("Early Bird"), harbor = song("Harbor");
		// Open Window is made current so the two deletions below happen before the playing song in
		// the list.
		CooApplication.currentPosition = CooApplication.musicList.indexOf(song("Open Window"));
		click(popup(row(results, 0).findViewById(R.id.musicOperateBtn)), R.id.musicDelete);
		// Clicking the dialog's own view ticks it, so this deletion also removes the file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().performClick();
		confirm(null);
		assertNull(mediaTitle(early.getId()));
		assertFalse(new File(early.getData()).exists());
		assertFalse(CooApplication.allMusicList.contains(early));
		assertEquals(Arrays.asList("Harbor"), titles(results, R.id.songName));

		// Not ticked this time, so Harbor leaves the library but its file stays.
		click(popup(row(results, 0).findViewById(R.id.musicOperateBtn)), R.id.musicDelete);
		confirm(null);
		assertNull(mediaTitle(harbor.getId()));
		assertTrue(new File(harbor.getData()).exists());
		assertEquals(0, results.getAdapter().getItemCount());
		assertEquals(4, CooApplication.allMusicList.size());
		// Both stood before the playing song, which stays the current one.
		assertEquals("Open Window", CooApplication.getCurrentMusic().getTitle());
	}

}
