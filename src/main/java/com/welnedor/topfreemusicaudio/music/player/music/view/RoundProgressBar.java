/*
 * Draws a ring: a translucent white full circle as the track, then a white arc from 12 o'clock
 * clockwise whose sweep is progress's share of max, redrawn after each setter.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 锁屏播放按钮外的圆环进度条。
 */
public class RoundProgressBar extends View {

    private int max = 0;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by half the stroke keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0x4DFFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        // With max 0 no arc is drawn, which also avoids dividing by zero.
        if (max > 0) {
            paint.setColor(Color.WHITE);
            // Progress is capped at max; e.g. progress 30 of max 120 sweeps 360 * 30 / 120 = 90
            // degrees from -90.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
