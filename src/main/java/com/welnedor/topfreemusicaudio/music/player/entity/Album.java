package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * An album of the media store; id is its ALBUM_ID and num its number of songs.
 */
public class Album {

	private int id;
	private String name;
	private int num;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
