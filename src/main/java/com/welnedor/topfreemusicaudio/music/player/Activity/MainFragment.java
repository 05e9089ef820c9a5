/*
 * Shows the user's playlists in a RecyclerView and handles actions on them: opening, playing,
 * renaming, deleting and creating a playlist, plus the header shortcuts to the library, search and
 * play-all. It works on the application-wide CooApplication.songLists object, so adding, removing
 * or renaming a playlist here changes shared state, and each change is written through SongListDao
 * before the adapter is notified. The adapter puts a header at row 0, so playlist index i is shown
 * at adapter row i + 1. Playback starts by filling CooApplication.musicList, setting
 * currentPosition to 0 and sending the PLAY broadcast. Navigation goes either through
 * targetHandler messages or through MainActivity methods.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.AllMusicAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.OnItemClickListener;
import com.welnedor.topfreemusicaudio.music.player.adapter.SongListAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.MyRecyclerView;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    /**
     * Receives message codes from click, such as TOGGLE_MENU or ADD_ALBUMS_FRAGMENT. It is
     * assigned only in getInstance, so a fragment built any other way has no handler.
     */
    private Handler targetHandler;
    private RelativeLayout titleBar;
    private ImageView allMusicIcon;
    /**
     * Bound only on API 19 and above and null otherwise, which is why changeBg checks it before
     * use.
     */
    private ImageView statusBar;
    private MyRecyclerView songListView;
    /**
     * When the fragment comes from getInstance, this is the same list object as
     * CooApplication.songLists. Index 0 is the first playlist, which the adapter shows at row 1.
     */
    private List<SongList> songs;
    SongListAdapter songListAdapter;
    private static final String TAG = "MainFragment";

    /**
     * Hands over the handler and the shared playlist list. These fields are not stored in fragment
     * arguments, so a fragment that the system re-creates through its empty constructor starts
     * with both of them null.
     */
    public static MainFragment getInstance(Handler targetHandler) {
        MainFragment main = new MainFragment();
        main.targetHandler = targetHandler;
        main.songs = CooApplication.songLists;
        return main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views used later are kept in fields. backLayout and searchBtn are wired here
        // and not stored.
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        songListView = (MyRecyclerView) v.findViewById(R.id.songListView);
        allMusicIcon = (ImageView) v.findViewById(R.id.allMusicIcon);
        // On API 19 and above the status bar strip is colored with the theme and sized to
        // SystemUtil.statusBarHeight, but it is left GONE.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar = (ImageView) v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.GONE);
            statusBar.setBackgroundColor(MainActivity.selectColor);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        titleBar = (RelativeLayout) v.findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(MainActivity.selectColor);
        // Both title bar buttons go through click, which picks the action by view id.
        v.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        v.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound songListView. The adapter gets the same songs list, so
        // later changes to that list only need a notify call to show up.
        songListAdapter = new SongListAdapter(getActivity(), songs);
        songListView.setAdapter(songListAdapter);
        songListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songListView.setItemAnimator(new DefaultItemAnimator());
        // Header clicks share the click dispatcher with the title bar. Header view ids such as
        // albumLayout, playAllMusic and addPlay are handled there.
        songListAdapter.setOnHeadClickListener(new SongListAdapter.OnHeadClickListener() {
            @Override
            public void onHeadClick(View v) {
                click(v);
            }
        });
        // The per-row menu button opens the popup for that playlist index.
        songListAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View v, int position) {
                showPopMenu(v, position);
            }
        });
        songListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Turns the playlist's stored song ids into Music objects from the full library,
                // in the order of the ids. Ids with no matching song are skipped. For example, ids
                // [5, 9] and a library holding songs 9 and 5 give [song 5, song 9]. The lookup is
                // a linear search, so its cost is the number of ids times the library size.
                List<Music> list = new ArrayList<Music>();
                int[] ids = new SongListDao(getActivity()).getPlayListMusicIDs(songs.get(position).getId());
                if (ids != null) {
                    for (int i : ids) {
                        for (Music m : CooApplication.allMusicList) {
                            if (m.getId() == i) {
                                list.add(m);
                                break;
                            }
                        }
                    }
                }
                ((MainActivity) getActivity()).addAllMusicFragment(songs.get(position).getTitle(), list, null, position);
            }
        });
    }

    /**
     * Index 0 inflates favorite_ment and any other index inflates playlist_menu. The click handler
     * covers playBtn, editBtn and deleteBtn whichever menu was inflated. It returns true for every
     * item, so each click counts as consumed.
     */
    public void showPopMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        int menuID = R.menu.favorite_ment;
        if (position > 0) {// 不是收藏夹就显示编辑和删除功能
            menuID = R.menu.playlist_menu;
        }
        popup.getMenuInflater().inflate(menuID, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.playBtn:// 播放全部
                        play(position);
                        break;
                    case R.id.editBtn:// 编辑名称
                        edit(position);
                        break;
                    case R.id.deleteBtn:// 删除
                        delete(position);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    // 播放列表播放全部歌曲
    public void play(int position) {
        // Fills the queue in stored id order. Unlike the item click, the inner loop does not stop
        // at the first match, so every library entry that carries a matching id is queued.
        int[] ids = new SongListDao(getActivity()).getPlayListMusicIDs(songs.get(position).getId());
        // A null id array and an empty one both lead to the same no_musics toast as an id array
        // with no matches.
        if (ids != null && ids.length > 0) {
            boolean isFirst = true;
            for (int i : ids) {
                for (Music m : CooApplication.allMusicList) {
                    if (m.getId() == i) {
                        // isFirst also serves as the "nothing matched yet" flag, and the check
                        // after the loops reads it.
                        if (isFirst) {
                            CooApplication.musicList.clear();
                            isFirst = false;
                        }
                        CooApplication.musicList.add(m);
                    }
                }
            }
            // Playback starts from the first queued song; the PLAY broadcast tells the player to
            // read musicList and currentPosition. When no id matched a known song, the queue was
            // not touched and nothing is played.
            if (isFirst) {
                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
            } else {
                CooApplication.currentPosition = 0;
                // Every play path in this class sends this same PLAY action string.
                getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
            }
        } else {
            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rename dialog for the playlist at this index. The text is trimmed. Empty text gives
     * play_name_not_null and more than 200 characters gives name_limit. Otherwise the database row
     * is updated first, then the in-memory SongList, then adapter row position + 1, so index 2
     * refreshes row 3.
     */
    public void edit(final int position) {
        final EditText editText = new EditText(getActivity());
        final String oldTitle = songs.get(position).getTitle();
        editText.setText(oldTitle);
        // setSelection right after selectAll replaces the selection with a cursor placed at the
        // end of the old title.
        editText.selectAll();
        editText.setSelection(oldTitle.length());
        AlertDialog.Builder edit = new AlertDialog.Builder(getActivity());
        edit.setTitle(R.string.play_update_title);
        edit.setMessage("");
        edit.setView(editText);
        edit.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newTitle = editText.getText().toString().trim();
                if (newTitle != null && !newTitle.isEmpty()) {
                    if (newTitle.length() > 200) {
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        // The database update uses the playlist's stored id and not its index, so
                        // it changes only that one row.
                        new SongListDao(getActivity()).updateTitle(songs.get(position).getId(), newTitle);
                        songs.get(position).setTitle(newTitle);
                        songListAdapter.notifyItemChanged(position + 1);
                        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.success_update_name) + newTitle, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.play_name_not_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
        edit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        edit.show();
    }

    /**
     * Deletes the playlist from the database, then from the shared list, then removes adapter row
     * position + 1. The title is read before the removal, because removal shifts every later
     * playlist down one index.
     */
    public void delete(int position) {
        String oldTitle = songs.get(position).getTitle();
        new SongListDao(getActivity()).deletePlayList(songs.get(position).getId());
        songs.remove(position);
        songListAdapter.notifyItemRemoved(position + 1);
        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success) + " " + oldTitle, Toast.LENGTH_SHORT).show();
    }

    /**
     * One-item dialog whose only entry plays the playlist. The which argument is ignored, and the
     * body follows the same steps as play, passing resource ids straight to Toast.
     */
    public void showPlayDialog(final int position) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(MainActivity.rs.getString(R.string.play_operation));
        b.setItems(new String[]{MainActivity.rs.getString(R.string.play)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int[] ids = new SongListDao(getActivity()).getPlayListMusicIDs(songs.get(position).getId());
                if (ids != null && ids.length > 0) {
                    boolean isFirst = true;
                    for (int i : ids) {
                        for (Music m : CooApplication.allMusicList) {
                            if (m.getId() == i) {
                                if (isFirst) {
                                    CooApplication.musicList.clear();
                                    isFirst = false;
                                }
                                CooApplication.musicList.add(m);
                            }
                        }
                    }
                    if (isFirst) {// 未播放
                        Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                    } else {
                        CooApplication.currentPosition = 0;
                        getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
            }
        });
        b.show();
    }

    /**
     * Combined operations dialog: item 0 shows the rename dialog built first, item 1 deletes and
     * item 2 plays. The rename builder is prepared before the list dialog so it is ready when item
     * 0 is chosen. oldTitle is captured when this method runs, and the delete toast shows that
     * value.
     */
    public void showDialog(final int position) {
        final EditText editText = new EditText(getActivity());
        final String oldTitle = songs.get(position).getTitle();
        editText.setText(oldTitle);
        editText.selectAll();
        editText.setSelection(oldTitle.length());
        final AlertDialog.Builder edit = new AlertDialog.Builder(getActivity());
        edit.setTitle(R.string.play_update_title);
        edit.setMessage("");
        edit.setView(editText);
        edit.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newTitle = editText.getText().toString().trim();
                if (newTitle != null && !newTitle.isEmpty()) {
                    if (newTitle.length() > 200) {
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        new SongListDao(getActivity()).updateTitle(songs.get(position).getId(), newTitle);
                        songs.get(position).setTitle(newTitle);
                        songListAdapter.notifyItemChanged(position + 1);
                        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.success_update_name) + newTitle, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.play_name_not_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
        edit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(MainActivity.rs.getString(R.string.play_operation));
        b.setIcon(R.drawable.ic_launcher);
        b.setItems(new String[]{MainActivity.rs.getString(R.string.play_update_title),
                        MainActivity.rs.getString(R.string.delete),
                        MainActivity.rs.getString(R.string.play)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 修改名称
                            edit.show();
                        } else if (which == 1) {// 删除
                            // Follows the same order as delete: database first, then the list,
                            // then adapter row position + 1.
                            new SongListDao(getActivity()).deletePlayList(songs.get(position).getId());
                            songs.remove(position);
                            songListAdapter.notifyItemRemoved(position + 1);
                            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success) + " " + oldTitle, Toast.LENGTH_SHORT).show();
                        } else {// 播放该列表所有音乐
                            // Same queue-building steps as play. The queue is replaced only after
                            // at least one id matches a library song.
                            int[] ids = new SongListDao(getActivity()).getPlayListMusicIDs(songs.get(position).getId());
                            if (ids != null && ids.length > 0) {
                                boolean isFirst = true;
                                for (int i : ids) {
                                    for (Music m : CooApplication.allMusicList) {
                                        if (m.getId() == i) {
                                            if (isFirst) {
                                                CooApplication.musicList.clear();
                                                isFirst = false;
                                            }
                                            CooApplication.musicList.add(m);
                                        }
                                    }
                                }
                                // 发送广播播放音乐
                                if (isFirst) {
                                    Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                                } else {
                                    CooApplication.currentPosition = 0;
                                    getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                                }
                            } else {
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        b.show();
    }

    /**
     * Reapplies MainActivity.selectColor after a theme change. The adapter's theme is switched
     * through a static call, and then every row is rebound so the header and the rows pick it up.
     */
    public void changeBg() {
        titleBar.setBackgroundColor(MainActivity.selectColor);
        if (statusBar != null)
            statusBar.setBackgroundColor(MainActivity.selectColor);
        SongListAdapter.changeTheme();
        songListAdapter.notifyDataSetChanged();
    }

    public void initBottomHeight(int playBottomHeight) {
    }

    /**
     * The null check covers calls that arrive before onActivityCreated has built the adapter.
     */
    public void notifyPlayBtn(boolean isPlaying) {
        if (songListAdapter != null) {
            songListAdapter.notifyPlayBtn(isPlaying);
        }
    }

    /**
     * A value of -1 refreshes every playlist row, starting at row 1 so the header is left alone;
     * with four playlists that is rows 1 to 4. Any other value refreshes the single row for that
     * index.
     */
    public void changeFavorite(int position) {
        if (position == -1) {
            songListAdapter.notifyItemRangeChanged(1, CooApplication.songLists.size());
        } else {
            songListAdapter.notifyItemChanged(position + 1);
        }
    }

    /**
     * Stores the library size in CooApplication.totalMusicSize and writes it to the header count
     * view, so 120 songs show as "(120)". The adapter is used without a null check, so this
     * expects onActivityCreated to have run.
     */
    public void updateTotalCount() {
        if (CooApplication.allMusicList != null) {
            CooApplication.totalMusicSize = CooApplication.allMusicList.size();
            songListAdapter.getMusicCount().setText("(" + CooApplication.totalMusicSize + ")");
        }
    }

    /**
     * Returns the live list and not a copy. Changes made by the caller reach the adapter, and they
     * reach CooApplication.songLists when both are the same object.
     */
    public List<SongList> getSongLists() {
        return songs;
    }

    // 显示创建播放列表对话框
    private void showAddPlayDialog() {
        // Create-playlist dialog. The LengthFilter caps typed input at 40 characters. The text is
        // trimmed, and an empty name gives list_no_null. A valid name becomes a SongList with zero
        // songs, which addSongPlay stores.
        final EditText editText = new EditText(getActivity());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        editText.setTextColor(MainActivity.rs.getColor(R.color.white));
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setMessage("");
        editBuilder.setView(editText);
        editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playName = editText.getText().toString().trim();
                if (playName != null && !playName.isEmpty()) {
                    if (playName.length() >= 200) {
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        SongList s = new SongList();
                        s.setTitle(playName);
                        s.setSongCounts(0);
                        addSongPlay(s);
                        Toast.makeText(getActivity(),
                                MainActivity.rs.getString(R.string.add_success) + playName,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.list_no_null, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        editBuilder.setNegativeButton(MainActivity.rs.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        editBuilder.show();
    }

    /**
     * The id returned by SongListDao.insert is set on the playlist before it is appended, so later
     * rename, delete and play calls use the stored id. After the add, the new index is size - 1
     * and its adapter row is size: with three playlists before, the new one is index 3 at row 4.
     * If there is no adapter yet, only the list is updated, and the adapter built later reads it.
     */
    public void addSongPlay(SongList s) {
        s.setId(new SongListDao(getActivity()).insert(s.getTitle()));
        songs.add(s);
        if (songListAdapter != null) {
            songListAdapter.notifyItemInserted(songs.size());
        }
    }

    /**
     * Dispatches clicks from the title bar and the adapter header by view id. Navigation either
     * posts a message code to targetHandler or calls MainActivity directly, and several cases call
     * showAd first. Ids with no case are ignored.
     */
    public void click(View v) {
        switch (v.getId()) {
        case R.id.albumLayout:
            ((MainActivity) getActivity()).showAd();
            targetHandler.sendEmptyMessage(MainActivity.ADD_ALBUMS_FRAGMENT);
            break;
        case R.id.searchBtn:
            // Search opens only when the library has songs; otherwise no_musics is shown.
            if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                ((MainActivity) getActivity()).addSecFragment(new SearchLocalFragment());
            } else {
                Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.backLayout:
            targetHandler.sendEmptyMessage(MainActivity.TOGGLE_MENU);
            break;
        // Opens the full library list. It passes -1 where the item click passes a playlist index.
        case R.id.mainIma:
            ((MainActivity) getActivity()).showAd();
            ((MainActivity) getActivity()).addAllMusicFragment(MainActivity.rs.getString(R.string.all_music), CooApplication.allMusicList,
                    null, -1);
            break;
        // Toggles playback. While the player is playing it sends PAUSE. Otherwise it queues the
        // whole library from its start, sends PLAY and animates an icon toward the play bar.
        case R.id.playAllMusic:
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
            } else {
                // The queue is cleared and refilled before the emptiness check. With an empty
                // library the queue ends up empty, and the method returns without playing or
                // animating.
                CooApplication.musicList.clear();
                CooApplication.musicList.addAll(CooApplication.allMusicList);
                if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity main = (MainActivity) getActivity();
                // changMusic is called only when currentPosition is already 0. In both cases the
                // position is then reset to 0 before the PLAY broadcast.
                if (CooApplication.currentPosition == 0) {
                    main.changMusic(CooApplication.musicList.get(CooApplication.currentPosition));
                }
                CooApplication.currentPosition = 0;
                getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                // Animate the icon from the button down to the play bar
                int width = v.getWidth();
                int height = v.getHeight();
                float bottomY = main.getPlayBottomY();
                float aW = allMusicIcon.getLayoutParams().width;
                float aH = allMusicIcon.getLayoutParams().height;

                allMusicIcon.setVisibility(View.VISIBLE);
                // Centers the icon horizontally over the button and puts its top at the button's
                // vertical middle. A button at x 100 and width 80 with a 40-wide icon gives x 120.
                ViewHelper.setTranslationX(allMusicIcon, v.getX() + (width - aW) / 2);
                ViewHelper.setTranslationY(allMusicIcon, v.getY() + height / 2.0f);
                // Animates the absolute Y property so that the icon's bottom edge ends at bottomY
                // from getPlayBottomY. The start value is read after the translations above have
                // been set.
                ObjectAnimator ob = ObjectAnimator.ofFloat(allMusicIcon, "Y", allMusicIcon.getY(), bottomY - aH);
                ob.setInterpolator(new DecelerateInterpolator());
                ob.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the icon again once the fall ends, so it only shows during the
                        // animation.
                        allMusicIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                ob.setDuration(800);
                ob.start();
            }
            break;
        case R.id.artistLayout:
            ((MainActivity) getActivity()).showAd();
            targetHandler.sendEmptyMessage(MainActivity.ADD_ALL_SINGERS_FRAGMENT);
            break;
        case R.id.recentAdd:
            ((MainActivity) getActivity()).showAd();
            targetHandler.sendEmptyMessage(MainActivity.ADD_RECENTLY_FRAGMENT);
            break;
        case R.id.musicFolders:
            ((MainActivity) getActivity()).showAd();
            targetHandler.sendEmptyMessage(MainActivity.ADD_MUSIC_FOLDERS);
            break;
        // Opens the create-playlist dialog. Confirming it appends the new playlist through
        // addSongPlay.
        case R.id.addPlay:
            showAddPlayDialog();
            break;
        }
    }
}
