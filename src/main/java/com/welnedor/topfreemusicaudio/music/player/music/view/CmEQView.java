/*
 * Draws the equalizer background. It has five horizontal grid lines at quarters of the height and
 * one vertical line at each band's centre. A smooth curve passes through the five band values, and
 * setLine replaces one value and redraws.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 均衡器背景：网格和经过五个频段值的曲线。
 */
public class CmEQView extends View {

    /**
     * The five band values, 0 (bottom) to 100 (top). 50 is flat.
     */
    private int[] values = {50, 50, 50, 50, 50};
    private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public CmEQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0x33FFFFFF);
        gridPaint.setStrokeWidth(density);
        linePaint.setColor(0xCCFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    /**
     * @param band  1 to 5
     * @param value 0 to 100
     */
    public void setLine(int band, int value) {
        // band is 1-based, so 0 or anything above 5 throws ArrayIndexOutOfBoundsException. value
        // is not clamped, so values outside 0 to 100 put that point above or below the view.
        values[band - 1] = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(0, h * i / 4f, w, h * i / 4f, gridPaint);
        }
        // Each band sits in the middle of its fifth of the width, under its bar.
        path.reset();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.length; i++) {
            // Band centres fall at 1/10, 3/10, 5/10, 7/10 and 9/10 of the width, so w=500 gives
            // 50, 150, 250, 350 and 450. y is inverted: 100 maps to the top, 50 to h/2 and 0 to
            // the bottom.
            float x = w * (2 * i + 1) / 10f;
            float y = h - h * values[i] / 100f;
            canvas.drawLine(x, 0, x, h, gridPaint);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                // Both control points take the midpoint x, one at the previous y and one at the
                // current y. Each segment therefore leaves and reaches its points flat and turns
                // in between, forming an S shape.
                float midX = (lastX + x) / 2;
                path.cubicTo(midX, lastY, midX, y, x, y);
            }
            lastX = x;
            lastY = y;
        }
        canvas.drawPath(path, linePaint);
    }
}
