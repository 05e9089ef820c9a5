/*
 * Shows a row of colour swatches with a marker on the selected one. The selected index, the
 * visible marker and the click listener are static, so every instance and every ViewHolder share
 * them. A tap reports the position first, then moves the marker from lastView to the tapped row
 * and stores the new index.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnedor.topfreemusicaudio.music.player.R;

public class ColorPaneAdapter extends RecyclerView.Adapter<ColorPaneAdapter.ViewHolder> {

    private int[] colors = null;
    /**
     * Static, so creating another adapter resets the selection seen by all instances.
     */
    public static int selectP;
    /**
     * Marker currently shown, hidden again when another swatch is tapped.
     */
    public static ImageView lastView;
    static EqListAdapter.OnItemClickListener onItemClickListener;


    public ColorPaneAdapter(int[] colors, int selectP) {
        this.colors = colors;
        // Writes the shared static selection, not a per-instance copy.
        this.selectP = selectP;
    }

    public void setOnItemClickListener(EqListAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getSelectP() {
        return selectP;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.getColorIma().setBackgroundColor(colors[i]);
        if (selectP == i) {
            // The bound row matching selectP becomes the marker to hide on the next tap.
            lastView = viewHolder.getSelectIcon();
            lastView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSelectIcon().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.color_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (lastView != null) {
            lastView = null;
        }
        if (colors != null) {
            // With colors cleared, getItemCount returns 0 after the adapter leaves its
            // RecyclerView.
            colors = null;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorIma;
        final ImageView selectIcon;

        public ViewHolder(View v) {
            super(v);
            colorIma = (ImageView) v.findViewById(R.id.colorIma);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener runs before selectP is updated, so calling getSelectP
                        // inside it still returns the previous index.
                        onItemClickListener.onItemClick(getPosition());
                    }
                    if (lastView != null) {
                        lastView.setVisibility(View.INVISIBLE);
                    }
                    lastView = selectIcon;
                    lastView.setVisibility(View.VISIBLE);
                    selectP = getPosition();
                }
            });
        }

        public ImageView getColorIma() {
            return colorIma;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }

    }
}
