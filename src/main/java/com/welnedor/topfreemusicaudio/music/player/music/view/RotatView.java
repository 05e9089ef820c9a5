/*
 * Knob that turns through MAX_DEGREE degrees, starting at START_ANGLE. A touch becomes an angle
 * around the view's centre and goes to setDegree. setDegree stores the angle, redraws and tells
 * the listener the angle and its fraction of the full sweep. While a finger is down it stops its
 * parents from intercepting, and isDisallowParentInterrut reports true. onDraw paints a faint
 * disc, the scale marks and a dot at the current angle.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 旋钮（低音、音场）：刻度和指针，转动角度0到MAX_DEGREE，通过OnChangeListener报告。
 */
public class RotatView extends View {

    /**
     * Where degree 0 lies, in canvas degrees (0 is three o'clock, clockwise). The sweep of
     * MAX_DEGREE leaves its gap at the bottom.
     */
    public static final float START_ANGLE = 130;
    /**
     * The sweep's scale marks come every 20 degrees from 0 to 280, 15 marks in all.
     */
    public static final float MAX_DEGREE = 280;

    private float degree = 0;
    private boolean isTouching = false;
    private OnChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public interface OnChangeListener {
        /**
         * @param data    the angle turned, 0 to MAX_DEGREE
         * @param percent the same as a fraction, 0 to 1
         */
        void onChange(float data, float percent);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Not clamped: values outside 0 to MAX_DEGREE are stored and reported as given. The listener
     * is told about calls made from code as well as from touches.
     */
    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
        if (listener != null) {
            listener.onChange(degree, degree / MAX_DEGREE);
        }
    }

    public float getDegree() {
        return degree;
    }

    public boolean isDisallowParentInterrut() {
        return isTouching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // atan2 gives -180 to 180 in canvas degrees. Subtracting START_ANGLE and adding
                // 720 before % 360 keeps d in 0 to 360. Example: a touch straight above the centre
                // gives -90, and (-90-130+720)%360=140.
                float d = (float) ((angle - START_ANGLE + 720) % 360);
                // A touch in the gap at the bottom goes to the nearer end.
                if (d > MAX_DEGREE) {
                    // The gap spans 280 to 360 and its midpoint is 320, so d=300 snaps to 280 and
                    // d=330 snaps to 0.
                    d = d > MAX_DEGREE + (360 - MAX_DEGREE) / 2 ? 0 : MAX_DEGREE;
                }
                setDegree(d);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33FFFFFF);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
        // Scale marks every 20 degrees; those already turned past are brighter.
        for (int i = 0; i <= MAX_DEGREE; i += 20) {
            double a = Math.toRadians(START_ANGLE + i);
            // A disabled knob draws every mark dim, whatever its degree.
            paint.setColor(i <= degree && isEnabled() ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawLine(cx + (float) Math.cos(a) * radius * 0.8f, cy + (float) Math.sin(a) * radius * 0.8f,
                    cx + (float) Math.cos(a) * radius * 0.9f, cy + (float) Math.sin(a) * radius * 0.9f, paint);
        }
        double a = Math.toRadians(START_ANGLE + degree);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx + (float) Math.cos(a) * radius * 0.55f, cy + (float) Math.sin(a) * radius * 0.55f,
                radius * 0.08f, paint);
    }
}
