/*
 * Binds search results to rows that show title, artist and a favorite icon, with the icon's
 * drawable chosen from each Music's favorite flag. The three listener types are those of
 * AllMusicAdapter, so the owner can handle play, the operation menu and favorite toggles as it
 * does for the full list. A row click plays, the operate button opens the menu, and the icon
 * toggles the favorite; each reports the row position, which is the list index directly.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;

import java.util.List;

/**
 * 搜索结果适配器: row = index into the list the fragment clears and refills.
 */
public class SearchMusicsAdapter extends RecyclerView.Adapter<SearchMusicsAdapter.ViewHolder> {

    /**
     * Kept by reference with no copy, so refilling this same list and notifying is what updates
     * the rows.
     */
    private List<Music> musics;
    private AllMusicAdapter.OnPlayLinstener onPlay;
    private AllMusicAdapter.OnOperationListener onOperation;
    private AllMusicAdapter.OnFavoriteListener onFavorite;

    public SearchMusicsAdapter(List<Music> musics) {
        this.musics = musics;
    }

    public void setOnPlayListener(AllMusicAdapter.OnPlayLinstener onPlayListener) {
        onPlay = onPlayListener;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperationListener) {
        onOperation = onOperationListener;
    }

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavoriteListener) {
        onFavorite = onFavoriteListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than an exception.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.songName.setText(musics.get(position).getTitle());
        viewHolder.artistName.setText(musics.get(position).getArtist());
        // Both branches set the drawable because holders are reused; setting only the favorite
        // case would leave a recycled row with the previous song's icon.
        if (musics.get(position).isFavorite()) {
            viewHolder.favoriteIcon.setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            viewHolder.favoriteIcon.setBackgroundResource(R.drawable.home_icon05);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_music_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView songName;
        final TextView artistName;
        final ImageView favoriteIcon;

        public ViewHolder(final View v) {
            super(v);
            songName = (TextView) v.findViewById(R.id.songName);
            artistName = (TextView) v.findViewById(R.id.artistName);
            favoriteIcon = (ImageView) v.findViewById(R.id.favoriteIcon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPlay != null) {
                        onPlay.onPlay(getPosition());
                    }
                }
            });
            v.findViewById(R.id.musicOperateBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onOperation != null) {
                        // Passes the operate button itself, not the whole row, together with the
                        // position.
                        onOperation.showOperationDialog(view, getPosition());
                    }
                }
            });
            // The whole row is passed, and the listener finds favoriteIcon in it.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onFavorite != null) {
                        onFavorite.onFavorite(getPosition(), v);
                    }
                }
            });
        }
    }
}
