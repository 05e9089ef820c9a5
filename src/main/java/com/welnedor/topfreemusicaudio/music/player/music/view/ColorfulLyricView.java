/*
 * LyricView that draws its other lines fully opaque instead of at half alpha, and its current line
 * in a fixed color rather than the text color.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 锁屏歌词：与LyricView相同，当前行用彩色绘制。
 */
public class ColorfulLyricView extends LyricView {

    private static final int CURRENT_COLOR = 0xFFFFD740;

    public ColorfulLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAlpha(255);
        currentPaint.setColor(CURRENT_COLOR);
    }
}
