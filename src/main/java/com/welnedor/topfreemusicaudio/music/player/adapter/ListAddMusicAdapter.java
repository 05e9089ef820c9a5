/*
 * Shows songs as a checklist with title, m:ss duration and a checkbox, for choosing which songs to
 * add. On each bind the checked state is rebuilt from mSelectID, a list of row positions owned by
 * the caller. Every change to a box tints the title and reports the position and new state to
 * onBoxCheckListener. setData and setSelectIDs do not redraw anything, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;

import java.util.List;

public class ListAddMusicAdapter extends RecyclerView.Adapter<ListAddMusicAdapter.ViewHolder> {

    /**
     * Positions in musics of checked rows. The adapter only reads this list; the caller keeps it
     * updated from onBoxCheckListener.
     */
    private List<Integer> mSelectID;
    private List<Music> musics;
    private OnBoxCheckListener onBoxCheckListener;
    private int defaultColor = 0;

    public void setOnBoxCheckListener(OnBoxCheckListener onBoxCheckListener) {
        this.onBoxCheckListener = onBoxCheckListener;
    }

    public ListAddMusicAdapter(Context c) {
        // Title colour for unchecked rows, read once from the black colour resource.
        defaultColor = c.getResources().getColor(R.color.black);
    }

    public void setSelectIDs(List<Integer> mSelectID) {
        this.mSelectID = mSelectID;
    }

    public void setData(List<Music> musics) {
        this.musics = musics;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listaddmusic_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.getSongName().setText(musics.get(position).getTitle());

        holder.getDuration().setText(getTime(musics.get(position).getDuration()));

        holder.getMusicItemIcon().setBackgroundColor(MainActivity.selectColor);
        // The listener is installed before the state is restored below, so restoring a recycled
        // box fires it. Example: a box left checked by row 2 and now bound to row 9, which is not
        // in mSelectID, is unchecked, resets the title colour, and reports (9, false).
        holder.getSelectBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    holder.getSongName().setTextColor(MainActivity.selectColor);
                } else {
                    holder.getSongName().setTextColor(defaultColor);
                }
                if (onBoxCheckListener != null) {
                    onBoxCheckListener.onBoxCheckListener(position, isCheck);
                }
            }
        });

        // contains boxes the int, so the match is by value and not by list index.
        if (mSelectID != null && mSelectID.contains(position)) {
            if (!holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(true);
            }
        } else {
            // The state is only changed when it differs, so a box that already matches fires
            // nothing and keeps its current title colour.
            if (holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(false);
            }
        }
        // Tapping the image toggles the box, which runs the change listener above.
        holder.getMusicIma().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getSelectBox().isChecked()) {
                    holder.getSelectBox().setChecked(false);
                } else {
                    holder.getSelectBox().setChecked(true);
                }
            }
        });
    }


    /**
     * Example: 125000 ms is 125 s, which gives "2:" and then "05", so "2:05". Under a minute there
     * is no minute part, so 9000 ms gives "09". Hours are not split out, so 3725000 ms gives
     * "62:05".
     */
    private String getTime(int duration) {
        StringBuilder sb = new StringBuilder();
        int s = duration / 1000;
        if (s >= 60) {
            sb.append(s / 60).append(":");
            s = s % 60;
        }
        if (s < 10) {
            sb.append("0");
        }
        sb.append(s);
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }


    public interface OnBoxCheckListener {
        public void onBoxCheckListener(int position, boolean isCheck);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Afterwards getItemCount returns 0 until setData is called again.
        mSelectID = null;
        musics = null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView musicItemIcon;
        private final TextView songName;
        private final TextView mDuration;
        private final ImageView musicIma;
        private final CheckBox selectBox;

        public ViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            songName = (TextView) v.findViewById(R.id.songName);
            mDuration = (TextView) v.findViewById(R.id.mDuration);
            musicIma = (ImageView) v.findViewById(R.id.musicIma);
            selectBox = (CheckBox) v.findViewById(R.id.selectBox);
        }

        public ImageView getMusicItemIcon() {
            return musicItemIcon;
        }

        public TextView getSongName() {
            return songName;
        }

        public TextView getDuration() {
            return mDuration;
        }

        public ImageView getMusicIma() {
            return musicIma;
        }

        public CheckBox getSelectBox() {
            return selectBox;
        }


    }
}
