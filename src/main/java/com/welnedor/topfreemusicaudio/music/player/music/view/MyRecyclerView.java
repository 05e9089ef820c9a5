/*
 * RecyclerView subclass with only the layout-inflation constructor; it behaves as a plain
 * RecyclerView.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 首页歌单列表。
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
