package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * A search history row; songs holds the title of the song played from the search.
 */
public class History {

	private int id;
	private String songs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSongs() {
		return songs;
	}

	public void setSongs(String songs) {
		this.songs = songs;
	}
}
