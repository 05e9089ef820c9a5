package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * An equalizer preset: its row id, name and five band levels from -1500 to 1500.
 */
public class EqualizerEntity {

	private int ID;
	private String name;
	private int[] value;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int[] getValue() {
		return value;
	}

	public void setValue(int[] value) {
		this.value = value;
	}
}
