/*
 * Feeds a ListView from the shared CooApplication.musicList, one row per song with title, artist
 * and formatted duration. Rows are inflated once and then reused through a ViewHolder stored as
 * the view tag. The highlighted row is an index set through setSelectd. getView gives that row the
 * selected background and MainActivity.selectColor on the title, while other rows get the default
 * background and a black title. The adapter keeps no copy of the list, so counts and rows read its
 * contents at each call.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;

public class MainSortAdapter extends BaseAdapter{
    
	/**
	 * -1 leaves every row unhighlighted.
	 */
	private int selectP = -1;   
	
	private int defaultColor;
	
    public MainSortAdapter(Context c) {
    	defaultColor = c.getResources().getColor(R.color.black);
    }

    public int getCount() {
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    
    public void setSelectd(int p){
    	selectP = p;
    }
    
    public int getSelectd(){
    	return selectP;
    }

    static class ViewHolder {
        TextView songName;
        TextView artistName;
        TextView totalTime;
        RelativeLayout playListItem;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sort_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.playListItem = (RelativeLayout) v.findViewById(R.id.playListItem);
            viewHolder.songName = (TextView) v.findViewById(R.id.songName);
            viewHolder.artistName = (TextView) v.findViewById(R.id.artistName);
            viewHolder.totalTime = (TextView) v.findViewById(R.id.totalTime);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.songName.setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.artistName.setText(CooApplication.musicList.get(position).getArtist());
        viewHolder.totalTime.setText(getTime(CooApplication.musicList.get(position).getDuration()));
        // Both branches reset the background and title colour, so a recycled row never keeps an
        // old highlight. Only the title changes colour; artist and duration keep the colours the
        // layout gave them.
        if (selectP == position) {
        	viewHolder.playListItem.setBackgroundResource(R.drawable.list_button12_bg_on);
        	viewHolder.songName.setTextColor(MainActivity.selectColor);
		}else {
			viewHolder.playListItem.setBackgroundResource(R.drawable.home_pop_up_list2_selector);
			viewHolder.songName.setTextColor(defaultColor);
		}

        return v;
    }

    /**
     * 获取音乐时间
     *
     * @param totalTime 传入的毫秒数
     * @return 格式化后的时间字符串（m:ss，不足一分钟时只有秒）
     */
    private String getTime(int totalTime) {
        StringBuilder sb = new StringBuilder();
        // Truncates to whole seconds. For example, 61500 ms gives 61 s, shown as 1:01, and 7000 ms
        // gives 07.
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
}
