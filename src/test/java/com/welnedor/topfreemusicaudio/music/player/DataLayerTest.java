/*
 * Robolectric tests of the data layer on the sample songs the media store holds at start: MusicDao
 * listing, sorting, renaming and deleting; SongListDao favourites, whose ids are comma-terminated
 * strings; LrcRead parsing; LrcFileUtil keeping a found lyric for findLyric; HistoryDao order;
 * EqualizerDao presets; and MusicPreference defaults. addSong puts extra rows into the media store
 * through the ContentResolver, and byTitle and titles read the DAO results back by title.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.EqualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.entity.EqualizerEntity;
import com.welnedor.topfreemusicaudio.music.player.entity.History;
import com.welnedor.topfreemusicaudio.music.player.entity.Lyric;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.model.EqualizerDao;
import com.welnedor.topfreemusicaudio.music.player.model.HistoryDao;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.util.LrcFileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.LrcRead;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the data layer carries (issue 4), on the sample library in the media store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MusicDao musicDao = new MusicDao(context);

	/**
	 * Returns the first song with this title, or null; tests rely on the null to check that a song
	 * is gone.
	 */
	private Music byTitle(List<Music> musics, String title) {
		for (Music m : musics) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Keeps the DAO's order, so comparing the result checks the DAO's sorting.
	 */
	private List<String> titles(List<Music> musics) {
		List<String> titles = new ArrayList<String>();
		for (Music m : musics) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	/**
	 * Inserts a row without writing any file. DATE_ADDED is in seconds, so 1 makes the song older
	 * than every sample song. Returns the new row id.
	 */
	private long addSong(String title, int duration) {
		ContentValues values = new ContentValues();
		values.put(Media.DATA, "/sdcard/Extra/" + title + ".mp3");
		values.put(Media.TITLE, title);
		values.put(Media.ARTIST, "Extra");
		values.put(Media.ALBUM, "Extra");
		values.put(Media.DURATION, duration);
		values.put(Media.DATE_ADDED, 1L);
		return ContentUris.parseId(context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values));
	}

	@Test
	public void favouritesAreMatchedWithTheirDelimiters() {
		// Filler songs until the media store hands out id 12, whose digits hold songs 1 and 2.
		long id;
		// Each row below id 12 is deleted right after it is inserted. The loop exits with id 12
		// still in the store, and the assert requires the ids to reach exactly 12 rather than skip
		// past it.
		while ((id = addSong("Extra", 60000)) < 12) {
			context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
		}
		assertEquals(12, id);
		SongListDao songListDao = new SongListDao(context);
		songListDao.init();
		songListDao.getAllSongList();
		// After init and getAllSongList, index 0 of CooApplication.songLists is the favourites
		// list.
		int favorites = CooApplication.songLists.get(0).getId();
		assertEquals("", songListDao.getFavoriteMusicsID());
		for (Music m : musicDao.getAllMusic(songListDao.getFavoriteMusicsID())) {
			assertFalse(m.getTitle(), m.isFavorite());
		}

		List<Music> all = musicDao.getAllMusic("");
		int nightDrive = byTitle(all, "Night Drive").getId();
		songListDao.addMusicToPlay(nightDrive, favorites);
		songListDao.addMusicToPlay(12, favorites);
		String ids = songListDao.getFavoriteMusicsID();
		// Ids are kept in the order added, each followed by a comma.
		assertEquals(nightDrive + ",12,", ids);
		List<String> marked = new ArrayList<String>();
		for (Music m : musicDao.getAllMusic(ids)) {
			if (m.isFavorite()) {
				marked.add(m.getTitle());
			}
		}
		// Harbor and Neon Rain are songs 1 and 2.
		assertEquals(1, byTitle(all, "Harbor").getId());
		assertEquals(2, byTitle(all, "Neon Rain").getId());
		// "12," also contains the digits 1 and 2. Harbor and Neon Rain stay unmarked only if ids
		// are matched with their delimiters. The marked titles come in getAllMusic's title order.
		assertEquals(Arrays.asList("Extra", "Night Drive"), marked);
	}

	@Test
	public void musicDaoListsRenamesAndDeletesInTheMediaStore() {
		ContentResolver resolver = context.getContentResolver();
		// Exactly Thirty (30000 ms) is left out of the listing and Just Over (30001 ms) is kept,
		// so only songs strictly longer than 30 s count.
		addSong("Exactly Thirty", 30000);
		addSong("Just Over", 30001);
		List<Music> all = musicDao.getAllMusic("");
		assertEquals(Arrays.asList("Blue Hour", "Early Bird", "Harbor", "Just Over", "Neon Rain", "Night Drive",
				"Open Window"), titles(all));
		Music early = byTitle(all, "Early Bird");
		assertEquals(40000, early.getDuration());
		assertEquals("Alba Reed", early.getArtist());
		// Sample songs have real files, and the folder path is the file's parent directory.
		assertTrue(new File(early.getData()).isFile());
		assertEquals(new File(early.getData()).getParent(), early.getFolderPath());

		// Recently added: newest first, short songs left out; Harbor is re-added last.
		Music harbor = byTitle(all, "Harbor");
		ContentValues values = new ContentValues();
		// now + 60 s puts Harbor ahead of every other row. The value is in seconds, like
		// DATE_ADDED.
		values.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 60);
		resolver.update(Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(harbor.getId())});
		int[] recent = musicDao.getRecentAddMusicIds();
		List<String> recentTitles = new ArrayList<String>();
		for (int id : recent) {
			Music m = null;
			for (Music x : all) {
				if (x.getId() == id) m = x;
			}
			// m stays null, and getTitle throws, if a recent id is missing from the full listing;
			// so every recent id must be a listed song.
			recentTitles.add(m.getTitle());
		}
		assertEquals(Arrays.asList("Harbor", "Blue Hour", "Open Window", "Early Bird", "Night Drive", "Neon Rain",
				"Just Over"), recentTitles);

		musicDao.updateMusicTitle(early.getId(), "Dawn Chorus");
		// A rename keeps the song's id.
		assertEquals(early.getId(), byTitle(musicDao.getAllMusic(""), "Dawn Chorus").getId());
		assertNull(byTitle(musicDao.getAllMusic(""), "Early Bird"));

		// Delete: the row and its playlist entries go, the file stays (FileUtil removes it on request).
		SongListDao songListDao = new SongListDao(context);
		int list = songListDao.insert("Road");
		songListDao.addMusicToPlay(early.getId(), list);
		songListDao.addMusicToPlay(harbor.getId(), list);
		assertTrue(musicDao.deleteMusicByID(early.getId()) > 0);
		// A second delete of the same id finds no row and returns 0.
		assertEquals(0, musicDao.deleteMusicByID(early.getId()));
		assertNull(byTitle(musicDao.getAllMusic(""), "Dawn Chorus"));
		assertEquals(6, musicDao.getAllMusic("").size());
		// Deleting the song removed its playlist entry and kept Harbor's.
		assertArrayEquals(new int[]{harbor.getId()}, songListDao.getPlayListMusicIDs(list));
		assertTrue(new File(early.getData()).isFile());
	}

	@Test
	public void lyricsAreParsedSortedAndTheirTagsSkipped() throws Exception {
		File lrc = new File(Environment.getExternalStorageDirectory(), "Music/Sunrise/Early Bird_Alba Reed.lrc");
		// The sample lyric sits beside Early Bird's audio file under Music/Sunrise.
		List<Lyric> lyrics = new LrcRead().Read(lrc.getPath());
		int[] times = new int[lyrics.size()];
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			times[i] = lyrics.get(i).getLyricTime();
			lines.add(lyrics.get(i).getLyric());
		}
		assertArrayEquals(new int[]{1000, 5500, 10000, 15200, 20000, 25500}, times);
		assertEquals(Arrays.asList("The morning comes in slow", "Early bird, sing it low", "Light on the window",
				"Coffee on the stove", "The day is ours to go", "Early bird, sing it low"), lines);

		// A file saved with a byte order mark keeps its first line; "[01:02:5]" is 62.5 s.
		File bom = new File(context.getCacheDir(), "bom.lrc");
		FileOutputStream out = new FileOutputStream(bom);
		// The BOM sits before the first tag. "[offset:200]" has no digits before its colon, so it
		// gives no lyric. "[01:02:5]" uses ':' before the fraction, giving 60000 + 2000 + 500.
		// "[00:00.50]" is 500 ms and sorts first.
		out.write("\uFEFF[00:03.10]First\n[offset:200]\n[01:02:5]Later\n[00:00.50]Zero\n".getBytes("UTF-8"));
		out.close();
		lyrics = new LrcRead().Read(bom.getPath());
		// Three time tags give three lyrics; the offset line gives none.
		assertEquals(3, lyrics.size());
		assertEquals("Zero", lyrics.get(0).getLyric());
		// "10" is padded to "100", so 00:03.10 is 3000 + 100 = 3100 ms.
		assertEquals(3100, lyrics.get(1).getLyricTime());
		assertEquals("First", lyrics.get(1).getLyric());
		assertEquals(62500, lyrics.get(2).getLyricTime());
	}

	@Test
	public void aFoundLyricFileIsKeptForFindLyric() throws Exception {
		List<Music> all = musicDao.getAllMusic("");
		LrcRead lrcRead = new LrcRead();
		Music early = byTitle(all, "Early Bird");
		Music blue = byTitle(all, "Blue Hour");
		// findLyric looks only for "early bird.lrc" under BASE_LYRIC_PATH, which is empty at this
		// point.
		assertNull(lrcRead.findLyric(early.getTitle()));

		// As the scan and the player call it: the parent of the song's folder, "title_artist" lower-cased.
		File music = new File(early.getFolderPath()).getParentFile();
		// No file matches this name, so the path stays null.
		LrcFileUtil.getLrcFile(music, "blue hour_alba reed");
		assertNull(LrcFileUtil.getLyricPath());
		// The lower-cased key still finds "Early Bird_Alba Reed.lrc", so the match ignores case.
		LrcFileUtil.getLrcFile(music, "early bird_alba reed");
		assertEquals(new File(early.getFolderPath(), "Early Bird_Alba Reed.lrc").getAbsolutePath(),
				LrcFileUtil.getLyricPath());
		LrcFileUtil.clearLyricPath();
		assertNull(LrcFileUtil.getLyricPath());

		// Clearing the path did not remove the copy that getLrcFile left under BASE_LYRIC_PATH.
		String kept = lrcRead.findLyric(early.getTitle());
		assertNotNull(kept);
		assertTrue(kept.startsWith(SystemUtil.BASE_LYRIC_PATH));
		assertEquals(6, lrcRead.Read(kept).size());
		// The failed search for Blue Hour kept nothing.
		assertNull(lrcRead.findLyric(blue.getTitle()));
	}

	@Test
	public void historyIsNewestFirstAndDeletesOneRow() {
		HistoryDao dao = new HistoryDao(context);
		assertTrue(dao.getAllHistory().isEmpty());
		List<Music> all = musicDao.getAllMusic("");
		// insertHistory returns the new row's id, which deleteHistory takes.
		int harbor = dao.insertHistory(byTitle(all, "Harbor"));
		int neon = dao.insertHistory(byTitle(all, "Neon Rain"));
		assertTrue(harbor > 0);
		dao.insertHistory(byTitle(all, "Blue Hour"));
		dao.deleteHistory(neon);
		dao.insertHistory(byTitle(all, "Open Window"));
		List<String> songs = new ArrayList<String>();
		for (History h : dao.getAllHistory()) {
			songs.add(h.getSongs());
		}
		// Newest first, and only Neon Rain's row is gone.
		assertEquals(Arrays.asList("Open Window", "Blue Hour", "Harbor"), songs);
		// The last entry is the oldest, Harbor.
		assertEquals(harbor, dao.getAllHistory().getLast().getId());
	}

	@Test
	public void equalizerPresetsAreSeededAndCustomOnesSavedRenamedDeleted() {
		EqualizerDao dao = new EqualizerDao(context);
		String[] names = context.getResources().getStringArray(R.array.preset_name);
		List<EqualizerEntity> presets = dao.query();
		// A fresh database is seeded with 10 presets in R.array.preset_name order, with
		// EqualizerActivity.presetEQ values.
		assertEquals(10, presets.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(names[i], presets.get(i).getName());
			assertArrayEquals(EqualizerActivity.presetEQ[i], presets.get(i).getValue());
		}

		EqualizerEntity mine = new EqualizerEntity();
		mine.setName("Mine");
		mine.setValue(new int[]{-1500, 0, 700, -300, 1500});
		// saveEqVal returns the new row id, and the custom preset is listed after the 10 seeded
		// ones, at index 10.
		int id = dao.saveEqVal(mine);
		assertTrue(id > 0);
		presets = dao.query();
		assertEquals(11, presets.size());
		EqualizerEntity saved = presets.get(10);
		assertEquals(id, saved.getID());
		assertEquals("Mine", saved.getName());
		assertEquals(Arrays.toString(mine.getValue()), Arrays.toString(saved.getValue()));
		// The caller adds to and removes from the list it gets.
		presets.remove(saved);
		presets.add(saved);

		// update renames only; the band values stay as saved.
		dao.update(id, "Evening");
		presets = dao.query();
		assertEquals("Evening", presets.get(10).getName());
		assertArrayEquals(mine.getValue(), presets.get(10).getValue());
		dao.delete(id);
		presets = dao.query();
		assertEquals(10, presets.size());
		// Deleting the custom preset leaves every seeded one in place.
		assertEquals(names[9], presets.get(9).getName());
	}

	@Test
	public void preferenceDefaultsSuitTheirCallers() {
		MusicPreference p = new MusicPreference(context);
		// The default play mode lies in the range the player handles, and the default colour index
		// fits R.array.colors.
		assertTrue(p.getPlayMode() >= SystemUtil.LIST_ONCE && p.getPlayMode() <= SystemUtil.LIST_RAND);
		assertEquals("", p.getInitLyricMusicID());
		int colors = context.getResources().getIntArray(R.array.colors).length;
		assertTrue(p.getSelectColor() >= 0 && p.getSelectColor() < colors);
	}
}
