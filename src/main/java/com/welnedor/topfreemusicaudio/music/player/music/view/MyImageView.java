/*
 * ImageView subclass that adds only the constructor used when inflating from layout XML, so it
 * behaves as a plain ImageView.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放界面的唱片。转动由PlayMusicActivity的动画完成，这里只接收触摸。
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
