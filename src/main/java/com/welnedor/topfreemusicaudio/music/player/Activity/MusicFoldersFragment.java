/*
 * Lists the folders that hold songs from CooApplication.allMusicList, with a song count for each,
 * and lets the user open, play, share or delete a folder's songs. onActivityCreated groups the
 * global list by folder path into musicFolders and binds it to a ListFolderAdapter. Tapping a row
 * opens that folder's songs through MainActivity. The adapter's operate button stores the row in
 * selectP and shows a popup menu, and each menu action filters allMusicList by that folder's path
 * again. Deleting changes the shared CooApplication lists and queue, then refreshes this list and
 * MainActivity.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.ListFolderAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.MusicFolder;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.util.FileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFoldersFragment extends BaseFragment {

	private View mainLayout;

	private View emptyLayout;
	private ListView musicFoldersList;
	/**
	 * Index-aligned with the ListView rows, so a click position or selectP indexes it directly.
	 */
	private List<MusicFolder> musicFolders;

	public MusicFoldersFragment() {
		super(MainActivity.rs.getString(R.string.all_folder), R.layout.musicfolders_fragment);
	}

	/**
	 * Row of the last operate-button press; it is set before showPopMenu so that the menu actions
	 * know which folder to use.
	 */
	private int selectP;

	/**
	 * 获得实例.<br>
	 *
	 * @return MusicFoldersFragment对象
	 */
	public static MusicFoldersFragment getInstance() {
		return new MusicFoldersFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout here when the base class returns no view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v == null) {
			v = inflater.inflate(R.layout.musicfolders_fragment, container, false);
		}

		mainLayout = v.findViewById(R.id.mainLayout);

		emptyLayout = v.findViewById(R.id.emptyLayout);

		musicFoldersList = (ListView) v.findViewById(R.id.musicFoldersList);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProDialog.show(getActivity());
		// folders holds the paths in the same order as musicFolders, so indexOf on a path finds
		// the matching MusicFolder. Songs in /a, /b, /a give folders [/a, /b] with counts 2 and 1.
		List<String> folders = new ArrayList<String>();
		musicFolders = new ArrayList<MusicFolder>();
		if (CooApplication.allMusicList != null) {
			for (Music m : CooApplication.allMusicList) {
				if (folders.contains(m.getFolderPath())) {
					int index = folders.indexOf(m.getFolderPath());
					// 这个文件夹已存在musicFolders中，歌曲数量加1
					musicFolders.get(index).setNum((musicFolders.get(index).getNum() + 1));
				} else {
					// 这个文件夹不存在musicFolders中，添加文件夹
					MusicFolder f = new MusicFolder();
					// The display name is the last path segment, so "/sdcard/Music" becomes
					// "Music".
					f.setName(new File(m.getFolderPath()).getName());
					f.setNum(1);
					f.setPath(m.getFolderPath());
					musicFolders.add(f);
					folders.add(m.getFolderPath());
				}
			}
			folders.clear();
		}

		// With no list or no songs, only the empty layout is shown, and no adapter or listeners
		// are attached.
		if (musicFolders.size() <= 0) {
			ProDialog.dismiss();
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			musicFoldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Log.e("onItemClick", "==" + position);
					// 弹出进度对话框
					ProDialog.show(getActivity());
					// Collects the songs whose folder path matches the tapped row exactly, in the
					// order of the global list.
					String folderPath = musicFolders.get(position).getPath();
					List<Music> musics = new ArrayList<Music>();
					if (CooApplication.allMusicList != null) {
						for (Music music : CooApplication.allMusicList) {
							if (folderPath.equals(music.getFolderPath())) {
								musics.add(music);
							}
						}
					}
					ProDialog.dismiss();
					((MainActivity) getActivity()).addAllMusicFragment(musicFolders.get(position).getName(), musics, null, -1);

				}
			});
			ListFolderAdapter adapter = new ListFolderAdapter(getActivity(), musicFolders);
			musicFoldersList.setAdapter(adapter);
			adapter.setOnOperateListener(new ListFolderAdapter.OnOperateClickListener() {
				@Override
				public void showOperate(View view, int position) {
					selectP = position;
					showPopMenu(view);

				}
			});
			ProDialog.dismiss();
		}

	}

	public void initListener() {
		final MainActivity activity = (MainActivity) getActivity();

	}

	public void showPopMenu(View v) {
		// 初始化 PopupMenu，这里的第二个参数 v 表示 pop menu 需要依附的 View
		PopupMenu popup = new PopupMenu(getActivity(), v);
		// 把 menu.xml 的内容填充到 PopupMenu 的菜单中
		popup.getMenuInflater().inflate(R.menu.musicfolder_menu, popup.getMenu());
		// popup menu 也必须设置 item点击响应事件
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// Returns true for every item, matched or not, so the click always counts as
				// handled.
				switch (item.getItemId()) {
				case R.id.playBtn:
					toPlayFolderMusics();
					break;
				case R.id.shareBtn:
					toShareFolderMusics();
					break;
				case R.id.deleteBtn:
					toDeletePlayMusics();
					break;
				default:
					break;
				}

				return true;
			}
		});
		// 显示 popup menu
		popup.show();
	}

	/**
	 * Sharing needs a non-empty global list. Matching titles are joined with a trailing comma
	 * each, so "A" and "B" give "A,B,", which replaces "$music" in the share text.
	 */
	private void toShareFolderMusics() {
		if ((CooApplication.allMusicList != null) && (CooApplication.allMusicList.size() > 0)) {
			String path = musicFolders.get(selectP).getPath();
			StringBuilder sb = new StringBuilder();
			for (Music m : CooApplication.allMusicList) {
				if (path.equals(m.getFolderPath())) {
					sb.append(m.getTitle()).append(",");
				}
			}

			String content = MainActivity.rs.getString(R.string.share_content)
					.replace("$music", sb.toString());

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.rs.getString(R.string.share_music));
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, MainActivity.rs.getString(R.string.share_music)));
		} else {
			Toast.makeText(getActivity(), R.string.no_music_share,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the play queue musicList with this folder's songs, resets the position to the first
	 * song, and then broadcasts the play action.
	 */
	private void toPlayFolderMusics() {
		// 弹出进度对话框
		ProDialog.show(getActivity());
		String folderPath = musicFolders.get(selectP).getPath();
		List<Music> musics = new ArrayList<Music>();
		if (CooApplication.allMusicList != null) {
			for (Music music : CooApplication.allMusicList) {
				if (folderPath.equals(music.getFolderPath())) {
					musics.add(music);
				}
			}
		}
		if ((musics != null) && (musics.size() > 0)) {
			CooApplication.musicList = musics;
			CooApplication.currentPosition = 0;
			getActivity().sendBroadcast(
					new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
			ProDialog.dismiss();
		} else {
			Toast.makeText(getActivity(), "",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Kept as a field because the checkbox listener writes it and the confirm listener reads it;
	 * it is reset to false each time the dialog opens.
	 */
	boolean isDeleteFile;

	private void toDeletePlayMusics() {
		isDeleteFile = false;
		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setChecked(false);
		checkBox.setText(MainActivity.rs.getString(R.string.delete_all_of_folder));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				isDeleteFile = isChecked;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_all));
		builder.setTitle(MainActivity.rs.getString(R.string.tip));
		builder.setView(checkBox);
		builder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProDialog.show(getActivity());
						String path = musicFolders.get(selectP).getPath();
						MusicDao dao = new MusicDao(getActivity());
						// Loops over a copy because the body removes songs from allMusicList, and
						// removing from the list being iterated would throw
						// ConcurrentModificationException.
						for (Music m : new ArrayList<Music>(CooApplication.allMusicList)) {
							// A song leaves memory and the queue only when the database delete
							// reports at least one row. Its file is removed only if the checkbox
							// was ticked as well.
							if (path.equals(m.getFolderPath()) && dao.deleteMusicByID(m.getId()) > 0) {
								if (isDeleteFile) {
									new FileUtil().deleteFile(m.getData());
								}
								CooApplication.allMusicList.remove(m);
								CooApplication.removeFromQueue(m);
							}
						}
						// Queue removals can leave the position past the end. With a queue shrunk
						// from 5 songs to 2 and the position at 4, the position becomes 0.
						if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
							CooApplication.currentPosition = 0;
						}
						// An empty queue is announced with the no-music broadcast.
						if (CooApplication.musicList.size() <= 0) {
							getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC"));
						}
						new SongListDao(getActivity()).getAllSongList();
						// The folder row is dropped and the list redrawn, then MainActivity
						// updates its song lists and count.
						musicFolders.remove(selectP);
						((ListFolderAdapter) musicFoldersList.getAdapter()).notifyDataSetChanged();
						((MainActivity) getActivity()).changeSongList(-1);
						((MainActivity) getActivity()).updateMusicCount();
						ProDialog.dismiss();
					}
				});
		builder.setNegativeButton(MainActivity.rs.getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		musicFolders.clear();
		musicFolders = null;

	}
}
