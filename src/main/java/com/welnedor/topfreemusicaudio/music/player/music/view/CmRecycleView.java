/*
 * RecyclerView that reports through isDisallowParentTouch whether a finger is currently down on
 * it. An enclosing view can check the flag and leave the gesture to this list.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 换肤界面的颜色列表，手指按在上面时不让界面处理右滑关闭。
 */
public class CmRecycleView extends RecyclerView {

    private boolean isDisallowParentTouch;

    public CmRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set on press and cleared on lift or cancel; moves in between leave it unchanged.
                isDisallowParentTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDisallowParentTouch = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isDisallowParentTouch() {
        return isDisallowParentTouch;
    }
}
