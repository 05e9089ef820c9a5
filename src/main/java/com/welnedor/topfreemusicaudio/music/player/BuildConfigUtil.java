package com.welnedor.topfreemusicaudio.music.player;

public final class BuildConfigUtil {
    public static final String APPLICATION_ID = "com.welnedor.topfreemusicaudio.music.player";
}
