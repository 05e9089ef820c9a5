package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * One lyric line and its time in milliseconds from the start of the song.
 */
public class Lyric {

	private String lyric;
	private int lyricTime;

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public int getLyricTime() {
		return lyricTime;
	}

	public void setLyricTime(int lyricTime) {
		this.lyricTime = lyricTime;
	}
}
