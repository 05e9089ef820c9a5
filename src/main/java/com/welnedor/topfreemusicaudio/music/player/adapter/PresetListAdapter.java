/*
 * Lists equalizer presets under one extra leading row for saving a preset. Position 0 is the save
 * row and each position p from 1 up shows preset p - 1, so the count is the preset count plus one.
 * For example, three presets give four rows, and position 2 shows the preset at index 1.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.PresetEqualizer;

import java.util.List;

public class PresetListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<PresetEqualizer> mpresetEqualizers;
    private boolean isShowSave = false;

    public PresetListAdapter(Context context, List<PresetEqualizer> presetEqualizers) {
        this.mpresetEqualizers = presetEqualizers;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mpresetEqualizers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setShowSave(boolean isShowSave) {
        this.isShowSave = isShowSave;
    }

    public boolean getShowSave() {
        return isShowSave;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View presetItemView = null;

        // A new view is inflated on every call and convertView is ignored, so the two row layouts
        // are never mixed through reuse.
        if (position == 0) {
            presetItemView = listContainer.inflate(R.layout.save_preset_txt, null);
            if (isShowSave == false) {
                // INVISIBLE keeps the save row's space, so presets stay in the same place whether
                // or not it shows. setShowSave takes effect when rows are next drawn.
                presetItemView.setVisibility(View.INVISIBLE);
            }

        } else {
            presetItemView = listContainer.inflate(R.layout.preset_item, null);
            TextView preset_name = (TextView) presetItemView.findViewById(R.id.preset_name);
            preset_name.setText(mpresetEqualizers.get(position - 1).getName());
        }
        return presetItemView;
    }

}
