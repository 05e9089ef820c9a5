/*
 * Adapts the equalizer presets to a RecyclerView with an optional leading save row. getItemCount,
 * getItemViewType and onBindViewHolder all read the same flag, so after showSave the caller must
 * notify before rows are laid out again, or counts and offsets disagree. Clicks and long clicks go
 * to listeners the owner sets, and the owner must apply the save-row offset itself.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.EqualizerEntity;

import java.util.List;

/**
 * 均衡器预设列表: while showSave is true, row 0 is the save row and preset i is row i + 1;
 * otherwise preset i is row i.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Kept by reference with no copy, so changes the owner makes to this list show after a notify.
     */
    private List<EqualizerEntity> presets;
    private boolean isShowSave = false;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public RecyclerAdapter(List<EqualizerEntity> presets) {
        this.presets = presets;
    }

    /**
     * Only the flag changes; the caller notifies the adapter.
     */
    public void showSave(boolean isShowSave) {
        this.isShowSave = isShowSave;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: with the save row shown, 3 presets give 4 rows.
        return isShowSave ? presets.size() + 1 : presets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the save row and type 1 a preset; onCreateViewHolder picks the layout from
        // this value.
        return (isShowSave && position == 0) ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout = viewType == 0 ? R.layout.save_preset_txt : R.layout.preset_item;
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            // The save row takes no preset data, so nothing is bound to it.
            return;
        }
        // Example: with the save row shown, row 2 shows presets.get(1); without it, row 2 shows
        // presets.get(2).
        viewHolder.presetName.setText(presets.get(isShowSave ? position - 1 : position).getName());
    }

    /**
     * Both listeners get the raw adapter position, save row included.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView presetName;

        public ViewHolder(View v) {
            super(v);
            presetName = (TextView) v.findViewById(R.id.preset_name);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getPosition());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(getPosition());
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // ordinary click fires after it.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int pos);
    }
}
