/*
 * Draws a toggle as a pill, filled with MainActivity.selectColor when on and translucent white
 * when off, with a white knob at the right or left end. A tap goes through performClick to
 * setIsShow, so a tap and a call to setIsShow both notify the listener.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;

/**
 * 开关按钮：点击切换，开关状态通过OnChangedListener报告。
 */
public class SwitchButton extends View {

    private boolean isShow = false;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick.
        setClickable(true);
    }

    public interface OnChangedListener {
        void OnChanged(boolean state);
    }

    public void setOnchangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state and reports it to the listener, as a tap does.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        invalidate();
        if (listener != null) {
            listener.OnChanged(isShow);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so the change listener runs before any click
        // listener.
        setIsShow(!isShow);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(isShow ? MainActivity.selectColor : 0x66FFFFFF);
        // A corner radius of half the height gives round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob's radius is half the height less 2 dp, leaving a 2 dp rim; its centre sits half
        // a height in from the right end when on and the left end when off.
        canvas.drawCircle(isShow ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
