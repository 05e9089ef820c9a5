/*
 * Plain holder for one song, filled by MusicDao and read by the adapters; it has no logic beyond
 * getters and setters.
 */
package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * A song from the media store. id is the audio _ID, data the file path and folderPath the
 * directory that holds the file.
 */
public class Music {

	private int id;
	private String title;
	private String artist;
	private String data;
	/**
	 * Matches Album.id for the album the song belongs to.
	 */
	private int albumId;
	/**
	 * In milliseconds, as the media store gives it; MusicDao loads only songs longer than 30000.
	 */
	private int duration;
	private String folderPath;
	/**
	 * Set when loading from the favorite ids string; SearchMusicsAdapter picks the icon from it.
	 */
	private boolean favorite;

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

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
