/*
 * Draws four white bars whose heights, as fractions of the view height, jump to new random values
 * every 150 ms while animating. start and stop add and remove the repeating post. noAnimShow makes
 * the current heights draw without animating. Nothing is drawn while the view is neither animating
 * nor shown.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 播放时跳动的音律条。
 */
public class MelodyView extends View {

    private static final int BAR_COUNT = 4;

    private float[] heights = {0.5f, 0.9f, 0.3f, 0.7f};
    private boolean isAnimation;
    private boolean isShow;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random random = new Random();

    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BAR_COUNT; i++) {
                // Each height falls between 0.2 and 1.0 of the view height, so a bar never
                // disappears.
                heights[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            postDelayed(this, 150);
        }
    };

    public MelodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Removing first stops repeated start calls from stacking several loops, which would make
        // the bars change faster.
        removeCallbacks(animRunnable);
        isAnimation = true;
        post(animRunnable);
    }

    public void stop() {
        removeCallbacks(animRunnable);
        isAnimation = false;
        invalidate();
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    /**
     * 不动画，只画出静止的音律条（换肤预览用）
     */
    public void noAnimShow() {
        isShow = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAnimation && !isShow) {
            return;
        }
        // Four bars and three equal gaps make seven slots: a width of 70 gives 10px bars at x = 0,
        // 20, 40 and 60.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = i * barWidth * 2;
            canvas.drawRect(left, height * (1 - heights[i]), left + barWidth, height, paint);
        }
    }
}
