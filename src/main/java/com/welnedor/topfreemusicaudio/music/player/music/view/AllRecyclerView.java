/*
 * RecyclerView that keeps the raw screen position of the latest finger press, so code handling a
 * later click can ask where on the screen it happened.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 歌曲列表，记录最后一次按下的屏幕坐标。
 */
public class AllRecyclerView extends RecyclerView {

    private float clickX;
    private float clickY;

    public AllRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are relative to the screen, not this view. Only ACTION_DOWN updates
            // them, so moves and lifts leave the press point unchanged.
            clickX = ev.getRawX();
            clickY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getClickX() {
        return clickX;
    }

    public float getClickY() {
        return clickY;
    }
}
