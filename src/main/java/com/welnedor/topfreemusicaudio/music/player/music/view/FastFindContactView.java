/*
 * Vertical index bar of 28 labels (a star, A to Z and #) spread evenly over the view's height.
 * Touching or sliding reports the label under the finger to the listener, once per change of
 * label. Lifting or cancelling reports dismiss and resets the choice, so touching the same label
 * again reports it anew.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条。
 */
public class FastFindContactView extends View {

    private static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnLetterChangeListener listener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);

        void onLetterDismiss();
    }

    public FastFindContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() * 1.0f / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the slot start plus half of slot height plus text size, which
            // roughly centres the text. A height of 560 gives 20px slots, and with text size 24,
            // slot 0's baseline is at 22.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot: with height 560, y=95 gives 95/560*28=4.75, which is slot 4 ("D"). A
        // little above the view (-20 < y < 0) truncates toward zero and still gives slot 0. Below
        // the view gives 28 or more, which the range check ignores.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (c != choose && c >= 0 && c < LETTERS.length) {
                    choose = c;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[c]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) {
                    listener.onLetterDismiss();
                }
                break;
        }
        return true;
    }
}
