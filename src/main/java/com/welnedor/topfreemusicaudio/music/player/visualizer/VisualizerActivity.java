/*
 * Shows the live waveform of an audio session. onCreate puts up the view and asks for
 * RECORD_AUDIO. Once the permission is held, onResume creates and enables a Visualizer, and
 * onPause disables and releases it, so each visible period owns one capture. A refusal finishes
 * the screen. Captured bytes reach WaveView.update through the capture listener; update keeps them
 * and invalidates, and onDraw turns them into line segments across the view.
 */
package com.welnedor.topfreemusicaudio.music.player.visualizer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;

/**
 * Draws the waveform of the audio session given by the int extra "AUDIOSESSION_ID". The
 * Visualizer needs RECORD_AUDIO, which is asked for here; without it the screen closes.
 */
public class VisualizerActivity extends Activity {

    /**
     * Non-null only between onResume, with the permission held, and the next onPause.
     */
    private Visualizer mVisualizer;
    private WaveView mWaveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaveView = new WaveView(this);
        setContentView(mWaveView);
        // The request shows a system dialog; on return from it, onResume runs again and checks the
        // permission once more.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When granted, onResume attaches the visualizer.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // A missing extra yields session 0.
            mVisualizer = new Visualizer(getIntent().getIntExtra("AUDIOSESSION_ID", 0));
            // Captures at half the maximum rate, waveform only (true, false), so onFftDataCapture
            // is left empty.
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                    mWaveView.update(waveform);
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            // release frees the native capture; the next onResume builds a fresh Visualizer.
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * 波形视图：把8位无符号采样（128为零点）连成折线
     */
    static class WaveView extends View {

        private byte[] mBytes;
        /**
         * Reused across draws and only grown when a longer capture arrives.
         */
        private float[] mPoints;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WaveView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            // A 2 dp line, converted to pixels by the screen density.
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            // The colour is read once, when the view is built.
            mPaint.setColor(MainActivity.selectColor);
        }

        void update(byte[] bytes) {
            mBytes = bytes;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fewer than two samples make no segment to draw.
            if (mBytes == null || mBytes.length < 2)
                return;
            if (mPoints == null || mPoints.length < mBytes.length * 4)
                mPoints = new float[mBytes.length * 4];
            float half = getHeight() / 2f;
            for (int i = 0; i < mBytes.length - 1; i++) {
                // x spreads the samples over the full width: the last segment ends at (n-1)/(n-1),
                // which is getWidth().
                mPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
                // Adding 128 and casting to byte turns the unsigned sample into a signed offset.
                // For example, 128 becomes 0 (the middle), 255 becomes 127 (near the bottom), and
                // 0 becomes -128 (y = 0, the top).
                mPoints[i * 4 + 1] = half + ((byte) (mBytes[i] + 128)) * half / 128;
                mPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
                mPoints[i * 4 + 3] = half + ((byte) (mBytes[i + 1] + 128)) * half / 128;
            }
            // Only this capture's (n-1)*4 floats are drawn, so leftover points from a longer
            // earlier array are ignored.
            canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
        }
    }
}
