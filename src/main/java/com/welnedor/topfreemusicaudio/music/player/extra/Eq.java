/*
 * Holds a sound-effect preset's name and image path, set once through the constructor.
 */
package com.welnedor.topfreemusicaudio.music.player.extra;

/**
 * 音效预设：名称和assets中的图片路径
 */
public class Eq {

    private String name;
    private String imagePath;

    public Eq(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
    }
}
