/*
 * Drives a RecyclerView of the songs in the shared CooApplication.musicList, showing title,
 * artist, formatted duration and a favourite icon per row. The highlighted row is kept only as an
 * index set through setSelectd. onBindViewHolder colours that row with MainActivity.selectColor,
 * shows its line image and swaps its background, and resets every other row to black. Delete,
 * favourite and row clicks are wired once in the ViewHolder constructor and forwarded to static
 * listeners, so the last instance to set them serves every instance. Callers must notify the
 * adapter after changing the list or the selection, or rows do not redraw.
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

public class MainPlayMusicListsAdapter extends RecyclerView.Adapter<MainPlayMusicListsAdapter.ViewHolder> {


    /**
     * -1 means no row is highlighted, since no bind position is negative.
     */
    private int selectP = -1;
    private int defaultColor ;

    public MainPlayMusicListsAdapter(Context context){
        defaultColor = context.getResources().getColor(R.color.black);
    }


    /*
    播放列表
     */

    static AllMusicAdapter.OnPlayLinstener onPlayListener;

    /**
     * These listeners are static, so every instance of this adapter and every holder share them. A
     * setter call on one instance replaces the listener for all the others.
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

    public interface onFinishInflate {
        void finishInflate();
    }

    /**
     * This only stores the index and triggers no redraw. The old and new rows keep their look
     * until they are rebound.
     */
    public void setSelectd(int p) {
        selectP = p;
    }

    public int getSelectd() {
        return selectP;
    }


    @Override
    public int getItemCount() {
        // A null shared list gives an empty list rather than failing.
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());
        viewHolder.getTotalTime().setText(getTime(CooApplication.musicList.get(position).getDuration()));

        if (CooApplication.musicList.get(position).isFavorite()) {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05);
        }

        // Both branches set every styled property, because a recycled holder may still carry the
        // highlight of the row it showed before.
        if (position == selectP) {
            viewHolder.getSongName().setTextColor(MainActivity.selectColor);
            viewHolder.getArtistName().setTextColor(MainActivity.selectColor);
            viewHolder.getTotalTime().setTextColor(MainActivity.selectColor);
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button12_bg_on);
        } else {
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getArtistName().setTextColor(defaultColor);
            viewHolder.getTotalTime().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.home_pop_up_list2_selector);
        }

    }

    /**
     * 获取音乐时间
     *
     * @param totalTime 传入的毫秒数
     * @return 格式化后的时间字符串（m:ss，不足一分钟时只有秒）
     */
    private String getTime(int totalTime) {
        StringBuilder sb = new StringBuilder();
        // Converts to whole seconds, truncated. For example, 125000 ms gives 125 s, which becomes
        // minutes 2 and remainder 5, padded to 2:05; 9000 ms gives 09 and 45000 ms gives 45. Hours
        // are not split out, so 3725000 ms reads 62:05.
        int second = totalTime / 1000;
        if (second >= 60) {
            sb.append((second / 60) + ":");
            second = second % 60;
        }
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    @Override
    public MainPlayMusicListsAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_playlist_item, viewGroup, false);
        return new MainPlayMusicListsAdapter.ViewHolder(v);
    }

    public interface OnDeleteListener {
        void delete(int p);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView songName;
        private final TextView artistName;
        private final TextView totalTime;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        final ImageView line;
        private final RelativeLayout playListItem;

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

        public TextView getTotalTime() {
            return totalTime;
        }

        public RelativeLayout getPlayListItem() {
            return playListItem;
        }

        public ViewHolder(View v) {
            super(v);
            line = (ImageView) v.findViewById(R.id.line);

            deleteBtn = (ImageView) v.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            artistName = (TextView) v.findViewById(R.id.artistName);
            totalTime = (TextView) v.findViewById(R.id.totalTime);
            playListItem = (RelativeLayout) v.findViewById(R.id.playListItem);
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        // getPosition() is read at click time rather than captured at bind, so the
                        // reported index follows the holder's current place in the list.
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
                    // The line image is shown at once on tap, ahead of any rebind. The full
                    // highlight follows only after the selection is set and the row is rebound.
                    line.setVisibility(View.VISIBLE);
                    if (onPlayListener != null) {
                        onPlayListener.onPlay(getPosition());
                    }

                }
            });

        }
    }
}
