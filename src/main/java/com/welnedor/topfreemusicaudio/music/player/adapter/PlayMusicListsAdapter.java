/*
 * Backs a RecyclerView listing the shared CooApplication.musicList, with title, artist and a
 * favourite icon per song but no duration column. The row chosen by the index passed to setSelectd
 * is drawn with MainActivity.selectColor, a visible line image and a highlighted background. All
 * other rows use white text and the default selector. The ViewHolder wires delete, favourite and
 * row clicks once and forwards them with the holder's position to static listeners, which every
 * instance of this class shares. Redraws after list or selection changes depend on the caller
 * notifying the adapter.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;

public class PlayMusicListsAdapter extends RecyclerView.Adapter<PlayMusicListsAdapter.ViewHolder> {


    private int selectP = -1;
    private int defaultColor ;

    public PlayMusicListsAdapter(Context context){
        // White is the colour for unselected rows, read once at construction.
        defaultColor = context.getResources().getColor(R.color.white);
    }


    /*
    播放列表
     */

    static AllMusicAdapter.OnPlayLinstener onPlayListener;

    /**
     * These are static fields. Setting a listener through any instance replaces it for all
     * instances and all existing holders, since the holders read these fields when clicked.
     */
    static AllMusicAdapter.OnFavoriteListener onFavoriteListener;

    static OnDeleteListener onDeleteListener;

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite) {
        onFavoriteListener = onFavorite;
    }

    public void setOnPlayLinstener(AllMusicAdapter.OnPlayLinstener onPlay) {
        onPlayListener = onPlay;
    }

    public void setOnDeleteLinstener(OnDeleteListener onDelete) {
        onDeleteListener = onDelete;
    }

    /**
     * Stores the index only; rows change look when next bound.
     */
    public void setSelectd(int p) {
        selectP = p;
    }

    public int getSelectd() {
        return selectP;
    }


    @Override
    public int getItemCount() {
        // A null shared list counts as empty.
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());

        // The favourite icon is reset in both branches, so a recycled holder does not keep the
        // previous song's state.
        if (CooApplication.musicList.get(position).isFavorite()) {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_2);
        }

        // Each property set for the selected row is reset in the other branch, because holders are
        // reused across positions.
        if (position == selectP) {
            viewHolder.getSongName().setTextColor(MainActivity.selectColor);
            viewHolder.getArtistName().setTextColor(MainActivity.selectColor);
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button13_bg_on);
        } else {
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getArtistName().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.play_pop_up_list2_selector);
        }

    }


    @Override
    public PlayMusicListsAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.play_playlist_item, viewGroup, false);
        return new PlayMusicListsAdapter.ViewHolder(v);
    }

    public interface OnDeleteListener {
        void delete(int p);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout playListItem;
        private final TextView songName;
        private final TextView artistName;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        final ImageView line;

        public TextView getSongName() {
            return songName;
        }

        public TextView getArtistName() {
            return artistName;
        }

        public ImageView getFavoriteBtn() {
            return favoriteBtn;
        }

        public ImageView getLineImageView() {
            return line;
        }

        public RelativeLayout getPlayListItem() {
            return playListItem;
        }

        public ViewHolder(View v) {
            super(v);
            playListItem = (RelativeLayout) v.findViewById(R.id.playListItem);
            line = (ImageView) v.findViewById(R.id.line);
            deleteBtn = (ImageView) v.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            artistName = (TextView) v.findViewById(R.id.artistName);
            // Click listeners are attached once per holder. Positions are looked up with
            // getPosition() when clicked, so they follow the holder as it is rebound.
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, the click is ignored.
                    if (onDeleteListener != null) {
                        onDeleteListener.delete(getPosition());
                    }
                }
            });

            favoriteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onFavoriteListener != null) {
                        onFavoriteListener.onFavorite(getPosition(), v);
                    }
                }
            });


            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The line is shown immediately on tap. The full highlight waits until the
                    // selection index is set and the row is rebound.
                    line.setVisibility(View.VISIBLE);
                    if (onPlayListener != null) {
                        onPlayListener.onPlay(getPosition());
                    }

                }
            });

        }
    }
}
