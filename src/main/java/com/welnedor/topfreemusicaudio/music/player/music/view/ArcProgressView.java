/*
 * Draws the ring of progress around the knob. A faint track covers RotatView's full sweep, and on
 * top of it a colored arc is as long as the degree last given to setDegree. Both arcs start at
 * RotatView.START_ANGLE, so a degree taken from a RotatView lines up with that knob's pointer.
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
 * 旋钮外的弧形进度：从RotatView的起点画出degree度的弧。
 */
public class ArcProgressView extends View {

    private float degree = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, so the 4dp stroke stays inside the view
        // bounds instead of being clipped at its edges.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, RotatView.START_ANGLE, RotatView.MAX_DEGREE, false, paint);
        paint.setColor(MainActivity.selectColor);
        canvas.drawArc(oval, RotatView.START_ANGLE, degree, false, paint);
    }
}
