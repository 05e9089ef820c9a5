/*
 * Plain holder for one playlist; SongListAdapter and SongPlayAdapter show its title and
 * songCounts.
 */
package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * A media store playlist and its number of songs.
 */
public class SongList {

	private int id;
	private String title;
	/**
	 * Shown directly before the R.string.music text in the list rows.
	 */
	private int songCounts;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSongCounts() {
		return songCounts;
	}

	public void setSongCounts(int songCounts) {
		this.songCounts = songCounts;
	}
}
