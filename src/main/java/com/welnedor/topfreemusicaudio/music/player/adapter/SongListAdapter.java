/*
 * Feeds the home screen list: one header with library shortcuts, a play-all button and the total
 * song count, then one row per playlist. The header is inflated once in the constructor and
 * returned for view type 0, so its child views are held as fields and can be changed directly by
 * notifyPlayBtn and by whoever holds getMusicCount's view. The icon drawables are static and
 * shared by all instances; changeTheme rebuilds them from MainActivity.selectColor and
 * MainActivity.rs, and the constructor calls it first so binding never meets null drawables. Every
 * header button reports to one OnHeadClickListener except the scan button, which starts
 * ScanMusicActivity itself.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScanMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.util.List;

/**
 * 首页列表适配器: row 0 is the header, and playlist i is row i + 1.
 */
public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one changeTheme call recolors the icons for every instance; they stay null until
     * changeTheme has run once.
     */
    private static Drawable musicDrawable, playDrawable, pauseDrawable, addDrawable, songDrawable;
    private List<SongList> songs;
    private View headView;
    private ImageView musicIcon, playAllMusic, addPlay;
    private TextView musicCount;
    /**
     * Chooses pause or play for the header button, so a rebind of row 0 shows the same icon
     * notifyPlayBtn last set.
     */
    private boolean isPlaying;
    private OnHeadClickListener onHeadClickListener;
    private AllMusicAdapter.OnOperationListener onOperationListener;
    private OnItemClickListener onItemClickListener;

    public SongListAdapter(Context context, List<SongList> songs) {
        this.songs = songs;
        changeTheme();
        // The header is built here, so getMusicCount has its view before the list is laid out.
        headView = LayoutInflater.from(context).inflate(R.layout.songlist_head, null);
        // Inflating with no parent drops the layout's own params, so they are set here to fill the
        // width and wrap the height.
        headView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        musicIcon = (ImageView) headView.findViewById(R.id.musicIcon);
        playAllMusic = (ImageView) headView.findViewById(R.id.playAllMusic);
        addPlay = (ImageView) headView.findViewById(R.id.addPlay);
        musicCount = (TextView) headView.findViewById(R.id.totalCount);
        // One listener is shared by the header buttons; the receiver tells them apart from the
        // view it is passed.
        View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeadClickListener != null) {
                    onHeadClickListener.onHeadClick(v);
                }
            }
        };
        headView.findViewById(R.id.mainIma).setOnClickListener(headClick);
        playAllMusic.setOnClickListener(headClick);
        headView.findViewById(R.id.albumLayout).setOnClickListener(headClick);
        headView.findViewById(R.id.artistLayout).setOnClickListener(headClick);
        headView.findViewById(R.id.recentAdd).setOnClickListener(headClick);
        headView.findViewById(R.id.musicFolders).setOnClickListener(headClick);
        addPlay.setOnClickListener(headClick);
        // MainActivity refreshes the song count when the scan screen returns with request 301.
        headView.findViewById(R.id.scanMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, ScanMusicActivity.class), 301);
            }
        });
    }

    /**
     * Re-tints the icons shared by every instance with MainActivity.selectColor; the caller
     * notifies the adapter afterwards.
     */
    public static void changeTheme() {
        // Reads MainActivity.rs and selectColor statically, so both must be set before any adapter
        // is built or the theme is changed.
        ColorStateList color = ColorStateList.valueOf(MainActivity.selectColor);
        musicDrawable = SystemUtil.tintDrawable(MainActivity.rs.getDrawable(R.drawable.home_button03_all_music), color);
        playDrawable = SystemUtil.tintDrawable(MainActivity.rs.getDrawable(R.drawable.home_button04_all_music), color);
        pauseDrawable = SystemUtil.tintDrawable(MainActivity.rs.getDrawable(R.drawable.home_button11_2_selector), color);
        addDrawable = SystemUtil.tintDrawable(MainActivity.rs.getDrawable(R.drawable.home_button09), color);
        songDrawable = SystemUtil.tintDrawable(MainActivity.rs.getDrawable(R.drawable.home_icon02), color);
    }

    public void setOnHeadClickListener(OnHeadClickListener onHeadClickListener) {
        this.onHeadClickListener = onHeadClickListener;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void notifyPlayBtn(boolean isPlaying) {
        this.isPlaying = isPlaying;
        // Changes the header view directly, without a notify, so the icon switches at once; the
        // field keeps later binds in step.
        playAllMusic.setImageDrawable(isPlaying ? pauseDrawable : playDrawable);
    }

    public TextView getMusicCount() {
        return musicCount;
    }

    @Override
    public int getItemCount() {
        // One more than the playlists, for the header, so an empty songs list still shows the
        // header.
        return songs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // There is only one header row, so the single prebuilt view serves it.
            return new HeadViewHolder(headView);
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            // The header icons are set again on each bind, so a changeTheme followed by a notify
            // shows the new tint.
            musicIcon.setImageDrawable(musicDrawable);
            playAllMusic.setImageDrawable(isPlaying ? pauseDrawable : playDrawable);
            addPlay.setImageDrawable(addDrawable);
            // Example: a total of 120 songs shows as "(120)".
            musicCount.setText("(" + CooApplication.totalMusicSize + ")");
            return;
        }
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Example: row 3 shows songs.get(2).
        SongList s = songs.get(position - 1);
        holder.songIcon.setImageDrawable(songDrawable);
        holder.songTitle.setText(s.getTitle());
        // The count is joined to the R.string.music text with no separator, so 12 shows as 12
        // followed directly by that text.
        holder.songCount.setText(s.getSongCounts() + MainActivity.rs.getString(R.string.music));
    }

    static class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Clicks report the songs index, one less than the row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView songIcon;
        final TextView songTitle;
        final TextView songCount;

        public ItemViewHolder(View v) {
            super(v);
            songIcon = (ImageView) v.findViewById(R.id.songIcon);
            songTitle = (TextView) v.findViewById(R.id.songTitle);
            songCount = (TextView) v.findViewById(R.id.musicCount);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Example: row 1, the first playlist, reports index 0.
                        onItemClickListener.onItemClick(getPosition() - 1);
                    }
                }
            });
            v.findViewById(R.id.musicOperateBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        onOperationListener.showOperationDialog(v, getPosition() - 1);
                    }
                }
            });
        }
    }

    /**
     * The clicked header view is passed, so the receiver can switch on its id.
     */
    public interface OnHeadClickListener {
        void onHeadClick(View v);
    }
}
