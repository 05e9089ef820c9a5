/*
 * Shows a SeekBar vertically: the superclass measures and sizes itself with width and height
 * swapped, and the canvas is rotated before it draws. Touches are mapped from y, bottom 0 and top
 * max. isInterTouch reports whether a drag is under way.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar：按水平SeekBar绘制后旋转-90度，底部为0，顶部为最大值。
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * True from a down or move until the up or cancel.
     */
    private boolean isInterTouch = false;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped sizes make the superclass lay out its track along the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measures as horizontal; its result is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After rotating by -90 the drawing would land above the view; moving it by -height brings
        // it back with the track starting at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed from the swapped size, so it is laid out again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public boolean isInterTouch() {
        return isInterTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isInterTouch = true;
                // Stops the parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // e.g. max 100, height 400, y 100 gives 100 - 25 = 75. SeekBar keeps the value
                // within 0 to max when the finger leaves the view.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isInterTouch = false;
                break;
        }
        // While enabled every action is consumed, so the whole gesture stays here.
        return true;
    }
}
