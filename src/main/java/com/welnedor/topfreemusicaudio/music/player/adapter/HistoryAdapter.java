/*
 * Lists history entries by their song text. A tap on a row reports its position to the item
 * listener, and a tap on its delete control reports the same position to the delete listener. Both
 * listeners are static, so the most recent setter on any instance applies to all of them. The
 * adapter never changes hs itself, so the listener must update the list and notify the adapter.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private List<History> hs;
    /**
     * Static so the static ViewHolder can read it when a click happens.
     */
    static OnDeleteLisntener onDeleteListener;
    static SongPlayAdapter.OnItemClickListener onItemListener;

    public HistoryAdapter(List<History> hs) {
        this.hs = hs;
    }

    public void setOnDeleteListener(OnDeleteLisntener onDeleteLisntener) {
        this.onDeleteListener = onDeleteLisntener;
    }

    public void setOnItemClickListener(SongPlayAdapter.OnItemClickListener itemListener) {
        this.onItemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return hs == null ? 0 : hs.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.getSongTitle().setText(hs.get(i).getSongs());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView songTitle;

        public ViewHolder(View v) {
            super(v);
            songTitle = (TextView) v.findViewById(R.id.songTitle);

            // The listener is looked up at click time, so rows inflated before
            // setOnItemClickListener still report clicks.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(getPosition());
                    }
                }
            });

            v.findViewById(R.id.historyDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.delete(getPosition());
                    }
                }
            });
        }

        public TextView getSongTitle() {
            return songTitle;
        }
    }

    /**
     * Receives the adapter position of the row whose delete control was tapped.
     */
    public interface OnDeleteLisntener {
        public void delete(int position);
    }
}
