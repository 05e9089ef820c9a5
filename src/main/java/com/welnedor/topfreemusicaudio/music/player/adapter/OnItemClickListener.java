/*
 * Callback that receives the position of a clicked item.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
