/*
 * Binds a list of MusicFolder entries to ListView rows, each showing a tinted folder icon, the
 * folder name, a line built from track count and path, and an operate button. getView inflates a
 * row or reuses one through its ViewHolder tag, then fills it from the list. Operate-button clicks
 * go to the listener set through setOnOperateListener, together with the row position.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.MusicFolder;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.util.List;

/**
 * 本地音乐ListView适配器
 */
public class ListFolderAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The list is held by reference, not copied, so the caller's changes appear once the adapter
	 * is told to redraw. A null list yields zero rows.
	 */
	private List<MusicFolder> musicFolders;

	class ViewHolder {
		ImageView folderIcon;
		TextView folderName;
		TextView folderInfo;
		ImageView folderOperateBtn;
	}

	public interface OnOperateClickListener {
		void showOperate(View v, int position);
	}

	private OnOperateClickListener onOperateListener;
	private Drawable mDrawable;

	public ListFolderAdapter(Context _context, List<MusicFolder> folders) {
		musicFolders = folders;
		context = _context;
		// The icon is tinted once, with the select colour current at construction, and the same
		// Drawable is reused for every row. A later colour change therefore shows only in a new
		// adapter.
		mDrawable = SystemUtil.tintDrawable(context.getResources().getDrawable(R.drawable.list_folders_icon), ColorStateList.valueOf(MainActivity.selectColor));
	}

	@Override
	public int getCount() {
		return musicFolders == null ? 0 : musicFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View musicItemView = convertView;
		ViewHolder viewHolder;
		if (musicItemView == null) {
			musicItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicfolders_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.folderIcon = (ImageView) musicItemView.findViewById(R.id.folderIcon);
			viewHolder.folderName = (TextView) musicItemView.findViewById(R.id.folderName);
			viewHolder.folderInfo = (TextView) musicItemView.findViewById(R.id.folderInfo);
			viewHolder.folderOperateBtn = (ImageView) musicItemView.findViewById(R.id.folderOperateBtn);
			musicItemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) musicItemView.getTag();
		}
		
		// Concatenating an empty string turns whatever getName returns into a String before it is
		// set.
		viewHolder.folderName.setText(musicFolders.get(position).getName() + "");
		viewHolder.folderIcon.setImageDrawable(mDrawable);
		// Joins count, the music string resource and the path, with no separators added here. For
		// example, a count of 12 and path /sdcard/Music give 12, then the resource text, then
		// /sdcard/Music.
		viewHolder.folderInfo.setText(musicFolders.get(position).getNum() + context.getResources().getString(R.string.music) + musicFolders.get(position).getPath());
		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one it was first built for.
		viewHolder.folderOperateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOperateListener.showOperate(v, position);
			}
		});
		return musicItemView;
	}

	public void setOnOperateListener(OnOperateClickListener listener) {
		this.onOperateListener = listener;
	}
}
