package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.entity.Lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词视图：以当前行为中心绘制歌词列表。没有歌词时按普通TextView显示文字（如"加载歌词"）。
 */
public class LyricView extends TextView {

    /**
     * Set from a worker thread, so the list is copied and the field is only ever replaced.
     */
    private volatile List<Lyric> lyricList;
    private int index = 0;
    private boolean isFullScreen = false;
    protected Paint paint;
    protected Paint currentPaint;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
        paint.setAlpha(128);
        currentPaint = new Paint(paint);
        currentPaint.setAlpha(255);
    }

    public void setLyricList(List<Lyric> list) {
        lyricList = list == null ? null : new ArrayList<Lyric>(list);
        postInvalidate();
    }

    public void clearText() {
        lyricList = null;
        index = 0;
        setText("");
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Lyric> lyrics = lyricList;
        if (lyrics == null || lyrics.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // The current line sits in the middle, the others above and below it as far as the
        // view's height allows, so the taller full-screen view shows more lines.
        float lineHeight = getTextSize() * 2;
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < lyrics.size(); i++) {
            float y = centerY + (i - index) * lineHeight;
            if (y < 0 || y > getHeight()) {
                continue;
            }
            String text = lyrics.get(i).getLyric();
            if (text != null) {
                canvas.drawText(text, x, y, i == index ? currentPaint : paint);
            }
        }
    }
}
