package com.welnedor.topfreemusicaudio.music.player;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.welnedor.topfreemusicaudio.music.player";
}
