/*
 * Binds each SongList to a row with its title and song count, built the same way as the playlist
 * rows of SongListAdapter. A single listener set through setListener gets the clicked position,
 * which indexes songLists directly because no row is offset.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;

import java.util.List;

/**
 * 添加到播放列表: one row per playlist, with no header.
 */
public class SongPlayAdapter extends RecyclerView.Adapter<SongPlayAdapter.ViewHolder> {

    private List<SongList> songLists;
    private OnItemClickListener listener;

    public SongPlayAdapter(List<SongList> songLists) {
        this.songLists = songLists;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return songLists == null ? 0 : songLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.songTitle.setText(songLists.get(position).getTitle());
        // The count is joined to the R.string.music text with no separator.
        viewHolder.musicCount.setText(songLists.get(position).getSongCounts() + MainActivity.rs.getString(R.string.music));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.songplay_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView songTitle;
        final TextView musicCount;

        public ViewHolder(View v) {
            super(v);
            songTitle = (TextView) v.findViewById(R.id.songTitle);
            musicCount = (TextView) v.findViewById(R.id.musicCount);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // With no listener set, the click is ignored.
                        listener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
