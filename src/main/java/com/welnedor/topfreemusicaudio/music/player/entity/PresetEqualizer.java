package com.welnedor.topfreemusicaudio.music.player.entity;

/**
 * A preset name shown by PresetListAdapter.
 */
public class PresetEqualizer {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
