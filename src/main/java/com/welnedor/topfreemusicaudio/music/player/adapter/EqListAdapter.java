/*
 * Builds equalizer presets from the preset_name string array through SystemUtil.getEqList and
 * inflates an eqlist_item row for each one. It also declares the OnItemClickListener interface
 * that the other adapters here use to report a tapped position.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.extra.Eq;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.io.InputStream;
import java.util.List;

public class EqListAdapter extends RecyclerView.Adapter<EqListAdapter.ViewHolder> {

    private List<Eq> eqLists = null;
    /**
     * Static, so each new adapter replaces the Resources seen by every instance.
     */
    private static Resources rs = null;
    private BitmapFactory.Options opt = null;
    /**
     * Static, so setListener on any instance replaces the listener for all of them.
     */
    public static OnItemClickListener onItemClick;
    private static View selectedView;
    private int selectedStyle;
    private InputStream inStream;

    public EqListAdapter(Resources rs, int selectedStyle) {
        eqLists = SystemUtil.getEqList(rs.getStringArray(R.array.preset_name));
        this.rs = rs;
        this.selectedStyle = selectedStyle;
        opt = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and height, a quarter of the pixels, and
        // RGB_565 uses two bytes per pixel.
        opt.inSampleSize = 2;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
    }


    public void setListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * The chosen view is stored in a static field shared by every instance.
     */
    public void setSelectStyle(int selectedStyle, View view) {
        this.selectedStyle = selectedStyle;
        this.selectedView = view;
    }

    @Override
    public int getItemCount() {
        return eqLists == null ? 0 : eqLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.eqlist_item, viewGroup, false);
        return new ViewHolder(v);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Callback that receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
