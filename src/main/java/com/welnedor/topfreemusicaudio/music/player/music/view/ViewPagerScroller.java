/*
 * Replaces the duration of every startScroll with mScrollDuration, 800 ms unless changed, so each
 * page change takes the same time.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * 替换ViewPager的mScroller，使翻页使用固定的时长。
 */
public class ViewPagerScroller extends Scroller {

    private int mScrollDuration = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setViewPagerDuration(int duration) {
        // Affects only scrolls that start after the call.
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
