/*
 * Shows one list of songs in a collapsing-toolbar screen and lets the user play, pause, queue,
 * share, rename, favorite, remove or delete them, and add songs to song lists. getInstance fills
 * the fields directly, onCreateView only binds views, and onActivityCreated wires the adapters,
 * the optional album-art header, the add-songs popup (only when songListP is zero or more) and the
 * per-song operation popup that MainActivity opens through its OnShowDialog callback. selectedP is
 * the shared cursor: row taps set it, and every popup action reads musics at that index. Edits go
 * through MusicDao and SongListDao and are mirrored into the static lists on CooApplication
 * (allMusicList, musicList, songLists), after which MainActivity is asked to refresh. Playback
 * requests go out as broadcasts, and targetHandler gets messages that hide or show the bottom
 * player bar.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.AllMusicAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.ListAddMusicAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.SongPlayAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.AllRecyclerView;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.FileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the floating button, the add-songs popup's add button and
 * most entries of the operation popup; onClick dispatches on the view id.
 */
public class AllMusicFragment extends Fragment implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout app_bar;
    private AllRecyclerView allMusicList;
    private CoordinatorLayout coordinator_layout;
    private AllMusicAdapter allMusicAdapter;
    /**
     * The list shown, held by reference. When it is CooApplication.allMusicList itself, removals
     * here change the global list directly, so delete skips its separate global removal and
     * onDestroy does not clear it.
     */
    private List<Music> musics;
    private CollapsingToolbarLayout toolbarLayout;
    private ImageView album_art;
    /**
     * Album art source handed to AlbumPicUtil; a non-empty value turns off per-row album loading
     * and fills the header instead.
     */
    private String albumArt;
    /**
     * Filled on a worker thread once the header bitmap is decoded; onDestroy recycles the bitmap
     * if the reference still holds it.
     */
    private SoftReference<Bitmap> albumBitmapRef;
    /**
     * Per-song operation popup built in initPopWindow; its dismiss listener decides whether the
     * song-list chooser opens next or the screen returns to normal.
     */
    private PopupWindow operateWindow;
    /**
     * Receives HIDE_PLAY_BOTTOM, PAUSE_MUSIC, PLAY_MUSIC and SHOW_PLAY_BOTTON messages.
     */
    private Handler targetHandler;
    /**
     * Views inside the operation popup: the selected song's title and the favorite toggle, whose
     * top drawable follows isFavorite.
     */
    private TextView songName, favorite;
    private String title;
    /**
     * Index into CooApplication.songLists of the list shown, or negative when the screen is not
     * showing a song list; index 0 is handled as the favorites list throughout.
     */
    private int songListP;
    private ImageView listAddMusic;
    /**
     * Built on a worker thread in onActivityCreated, and only when songListP is zero or more.
     */
    private PopupWindow addMusicPop;
    /**
     * Adapter of the add-songs popup; its positions index noListMusics.
     */
    private ListAddMusicAdapter adapter = null;
    /**
     * Number of checked rows in the add popup; the check listener keeps it equal to
     * selectAddIDs.size(), and opening the popup resets both.
     */
    private int countSelect = 0;
    /**
     * Stays false until the first onSelect call, so that call does not refresh the list.
     */
    boolean hasSelect = false;
    private TextView selectText;
    private PopupWindow songListsPop;
    /**
     * Lists CooApplication.songLists inside the chooser popup.
     */
    private SongPlayAdapter songPlayAdapter;
    /**
     * Set by the addSongSingle entry before operateWindow is dismissed, so its dismiss listener
     * opens songListsPop instead of restoring the screen; cleared when an operation starts and
     * when songListsPop closes.
     */
    private boolean isToShowSongSingle;
    /**
     * True only when getInstance received the very same list object as
     * CooApplication.allMusicList; this is an identity test, so an equal copy leaves it false.
     */
    private boolean isAllMusics;
    private FloatingActionButton floatBtn;
    /**
     * Mirrors the checkbox in the delete dialog; reset to false each time that dialog is built.
     */
    private boolean isDeleteFile = false;
    private boolean isFirst = true;
    /**
     * Passed to AllMusicAdapter; set to false when a header album art is given.
     */
    boolean itemLoadAlbum = true;
    private View emptyLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment; the decoded header bitmap is
     * posted back through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Sets the fields directly instead of using fragment arguments. The list is stored by
     * reference, not copied, so later removals here also change the caller's list. Passing
     * CooApplication.allMusicList marks the screen as the all-songs view.
     */
    public static AllMusicFragment getInstance(Handler targetHandler, List<Music> musics, String title, String albumArt, int songListP) {
        AllMusicFragment f = new AllMusicFragment();
        f.targetHandler = targetHandler;
        if (musics == CooApplication.allMusicList) {
            f.isAllMusics = true;
        }
        f.title = title;
        f.songListP = songListP;
        // A null list becomes an empty one, so the size() calls in onActivityCreated and onClick
        // can run without null checks on first use.
        if (musics == null) {
            f.musics = new ArrayList<>();
        } else {
            f.musics = musics;
        }
        f.albumArt = albumArt;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.allmusic_fragment, container, false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) v.findViewById(R.id.app_bar);
        allMusicList = (AllRecyclerView) v.findViewById(R.id.allMusicList);
        coordinator_layout = (CoordinatorLayout) v.findViewById(R.id.coordinator_layout);
        toolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        album_art = (ImageView) v.findViewById(R.id.album_art);
        floatBtn = (FloatingActionButton) v.findViewById(R.id.floatBtn);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        listAddMusic = (ImageView) v.findViewById(R.id.listAddMusic);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The title shows the song count in parentheses, for example "Rock(12)" for twelve songs;
        // if building it throws, the bare title is used.
        try {
            toolbar.setTitle(title + "(" + musics.size() + ")");
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setTitle(title);
        }
        // From API 19 the toolbar gets 25dp of top padding and an 80dp height; at density 3.0 that
        // is 75px and 240px.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            toolbar.setPadding(0, (int) (25 * getResources().getDisplayMetrics().density), 0, 0);
            toolbar.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.global_back_selector);

        // The theme color fills the collapsed toolbar scrim and the header background until an
        // album bitmap replaces it.
        toolbarLayout.setContentScrimColor(MainActivity.selectColor);
        album_art.setBackgroundColor(MainActivity.selectColor);

        allMusicList.setHasFixedSize(true);

        allMusicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        allMusicList.setItemAnimator(new DefaultItemAnimator());

        // With header art, rows stop loading their own art and the header bitmap is decoded on the
        // ThreadExecutorUtil pool. It is posted to the UI only if the soft reference still holds a
        // bitmap, so a failed or collected decode leaves the colored header.
        if (albumArt != null && !albumArt.isEmpty()) {
            itemLoadAlbum = false;
            ThreadExecutorUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    albumBitmapRef = AlbumPicUtil.getMusicBitmap(albumArt);
                    if (albumBitmapRef != null && albumBitmapRef.get() != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                album_art.setImageBitmap(albumBitmapRef.get());
                                // Clears the color background set earlier so only the bitmap
                                // shows.
                                album_art.setBackgroundDrawable(null);
                            }
                        });
                    }
                }
            });
        }
        // The empty placeholder is shown here and hidden again only by the add-songs path in
        // onClick.
        if (musics == null || musics.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The color is applied both as a tint list and as a background color.
        floatBtn.setBackgroundTintList(ColorStateList.valueOf(MainActivity.selectColor));
        floatBtn.setBackgroundColor(MainActivity.selectColor);
        floatBtn.setOnClickListener(this);
        // Song-list screens only: shows the add button and builds the add popup on a worker
        // thread. selectAddIDs, noListMusics and selectMsg are created inside that task, so the
        // listAddMusic and addBtn clicks rely on it having run.
        if (songListP >= 0) {
            listAddMusic.setVisibility(View.VISIBLE);
            listAddMusic.setOnClickListener(this);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    selectAddIDs = new ArrayList<>();
                    noListMusics = new ArrayList<>();
                    // Template whose "$num" placeholder is replaced with the current selection
                    // count.
                    selectMsg = MainActivity.rs.getString(R.string.select_songs);

                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.listaddmusic, null);
                    v.findViewById(R.id.addBtn).setBackgroundColor(MainActivity.selectColor);
                    v.findViewById(R.id.addBtn).setOnClickListener(AllMusicFragment.this);
                    selectText = (TextView) v.findViewById(R.id.selectText);
                    final String msg = selectMsg.replace("$num", "0");
                    // The label update is posted to the UI thread because this task runs on a
                    // worker thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            selectText.setText(msg);
                        }
                    });
                    v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            addMusicPop.dismiss();
                        }
                    });
                    RecyclerView addMusicList = (RecyclerView) v.findViewById(R.id.addMusicList);
                    addMusicList.setHasFixedSize(true);
                    addMusicList.setItemAnimator(new DefaultItemAnimator());
                    addMusicList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter = new ListAddMusicAdapter(getActivity());
                    // Stores each checked position at most once. Checking an already stored
                    // position, or unchecking one that is not stored, changes nothing. Example:
                    // checking 3 and then 5 gives [3, 5] and a count of 2; unchecking 3 leaves [5]
                    // and a count of 1.
                    adapter.setOnBoxCheckListener(new ListAddMusicAdapter.OnBoxCheckListener() {

                        @Override
                        public void onBoxCheckListener(final int position, final boolean chekced) {
                            // position is boxed here, so this is a lookup by value; the remove
                            // below then takes the list index that this lookup returned.
                            final int index = selectAddIDs.indexOf(position);
                            if (chekced) {
                                if (index < 0) {
                                    selectAddIDs.add(position);
                                    countSelect += 1;
                                    final String msg = selectMsg.replace("$num", String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            } else {
                                if (index >= 0) {
                                    selectAddIDs.remove(index);
                                    countSelect -= 1;
                                    final String msg = selectMsg.replace("$num", String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            }
                            // The same list is handed back so the rows can draw their checked
                            // state from it.
                            adapter.setSelectIDs(selectAddIDs);
                        }
                    });
                    addMusicList.setAdapter(adapter);
                    // Height is the screen height minus 58dp and the status bar; for example 1920
                    // - 174 - 72 = 1674px at density 3.0 with a 72px status bar.
                    addMusicPop = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                            SystemUtil.SCREEN_HEIGHT - (int) (58 * SystemUtil.SCREEN_DENSITY) - SystemUtil.statusBarHeight);
                    addMusicPop.setOutsideTouchable(true);
                    addMusicPop.setFocusable(true);
                    addMusicPop.setAnimationStyle(R.style.popAnimation);
                    // PopupWindow needs a background on older Android versions before outside
                    // touches and back presses can dismiss it.
                    addMusicPop.setBackgroundDrawable(new ColorDrawable());

                }
            });
        }
        // The main adapter shares the same musics list object, so edits below are followed by
        // notify calls on it.
        allMusicAdapter = new AllMusicAdapter(getActivity(), musics, itemLoadAlbum);
        allMusicList.setAdapter(allMusicAdapter);
        // Records the tapped row and asks for the bottom bar to be hidden; it does not open the
        // popup itself, which is done in the OnShowDialog callback registered with MainActivity
        // below.
        allMusicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {

            @Override
            public void showOperationDialog(View view, int position) {
                // Resets the chooser flag so an earlier choice cannot reopen songListsPop.
                isToShowSongSingle = false;
                selectedP = position;
                targetHandler.sendEmptyMessage(MainActivity.HIDE_PLAY_BOTTOM);
            }
        });
        allMusicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {

            // A position of -1 or less means play from the top, which turns into a toast when the
            // list is empty. If the current song has the same id and is playing, it is paused;
            // otherwise the queue is replaced and playback starts. Example: tapping row 4 while
            // row 4 plays pauses it, and tapping row 5 queues the list at position 5.
            @Override
            public void onPlay(int position) {
                if (position > -1) {
                    selectedP = position;
                } else {
                    if (musics == null || musics.size() <= 0) {
                        Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedP = 0;
                    }
                }
                Music m = CooApplication.getCurrentMusic();
                // Songs are compared by id, not by object.
                if (m != null && m.getId() == musics.get(selectedP).getId() && CooApplication.mediaPlayer.isPlaying()) {
                    getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
                    targetHandler.sendEmptyMessage(MainActivity.PAUSE_MUSIC);
                } else {
                    // On a worker thread, the global queue is refilled with this list and
                    // currentPosition is set before the PLAY broadcast, so whoever receives it
                    // sees the new queue. selectedP is read when the task runs.
                    ThreadExecutorUtil.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            CooApplication.currentPosition = selectedP;
                            CooApplication.musicList.clear();
                            CooApplication.musicList.addAll(musics);
                            getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                        }
                    });

                    // The "auto_enter_play" setting defaults to true when it has never been
                    // stored.
                    if (getActivity().getSharedPreferences("preferences_settings", Context.MODE_PRIVATE).getBoolean("auto_enter_play", true)) {
                        Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
                        intent.putExtra("toAnim", false);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.play_fragment_enter, 0);
                    }
                }
            }
        });
        // Both branches build the popups and register the same showOperation callback, so the
        // operation popup is available even when the list starts empty and songs are added later.
        if (musics != null && musics.size() > 0) {
            initPopWindow();
            ((MainActivity) getActivity()).setOnShowDialog(new MainActivity.OnShowDialog() {

                @Override
                public void showOperation() {
                    // Shows nothing while selectedP is out of range, for example -1 before any row
                    // has been chosen.
                    if (musics != null &&
                            selectedP < musics.size() && selectedP >= 0) {
                        Music music = musics.get(selectedP);
                        if (music != null) {
                            songName.setText(music.getTitle());
                        }

                        Drawable topDrawable;
                        // setCompoundDrawables uses the drawable's bounds as given, so the bounds
                        // are set to the minimum size before attaching.
                        if (music.isFavorite()) {
                            topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
                        } else {
                            topDrawable = getResources().getDrawable(R.drawable.home_icon05);
                        }
                        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                                topDrawable.getMinimumHeight());
                        favorite.setCompoundDrawables(null,
                                topDrawable, null, null);
                        operateWindow.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                        // Dims the window to 50%; the dismiss listeners restore full opacity.
                        SystemUtil.setBgAlpha(getActivity(), 0.5f);
                    }
                }
            });
        } else {
            initPopWindow();
            ((MainActivity) getActivity()).setOnShowDialog(new MainActivity.OnShowDialog() {

                @Override
                public void showOperation() {
                    // Same check as the other branch: nothing is shown until selectedP indexes a
                    // row of musics.
                    if (musics != null &&
                            selectedP < musics.size() && selectedP >= 0) {
                        Music music = musics.get(selectedP);
                        if (music != null) {
                            songName.setText(music.getTitle());
                        }

                        Drawable topDrawable;
                        // Same icon choice and bounds setup as the other branch, because
                        // setCompoundDrawables needs explicit bounds.
                        if (music.isFavorite()) {
                            topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
                        } else {
                            topDrawable = getResources().getDrawable(R.drawable.home_icon05);
                        }
                        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                                topDrawable.getMinimumHeight());
                        favorite.setCompoundDrawables(null,
                                topDrawable, null, null);
                        operateWindow.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                        SystemUtil.setBgAlpha(getActivity(), 0.5f);
                    }
                }
            });
        }
    }

    /**
     * Builds two popups. Choosing addSongSingle sets isToShowSongSingle and dismisses
     * operateWindow; its dismiss listener then refreshes and shows songListsPop while the screen
     * stays dimmed. Dismissing songListsPop restores opacity and sends SHOW_PLAY_BOTTON.
     */
    private void initPopWindow() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_operation_pop, null);
        popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
        popView.findViewById(R.id.musicShare).setOnClickListener(this);
        TextView deleteText = (TextView) popView.findViewById(R.id.musicDelete);
        // In this screen the delete entry is labeled with the remove text; musicDelete decides
        // between removing from a song list and deleting the song.
        deleteText.setText(R.string.remove);
        deleteText.setOnClickListener(this);
        popView.findViewById(R.id.musicEQ).setOnClickListener(this);
        popView.findViewById(R.id.addToPlay).setOnClickListener(this);
        popView.findViewById(R.id.editMusic).setOnClickListener(this);
        songName = (TextView) popView.findViewById(R.id.songName);
        favorite =
                (TextView) popView.findViewById(R.id.musicFavorite);
        favorite.setOnClickListener(this);
        operateWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        operateWindow.setAnimationStyle(R.style.popAnimation);
        operateWindow.setFocusable(true);
        operateWindow.setOutsideTouchable(true);
        operateWindow.setBackgroundDrawable(new ColorDrawable());
        operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Routes the close: either on to the song-list chooser, or back to full opacity
                // with the bottom bar shown again.
                if (isToShowSongSingle) {
                    songPlayAdapter.notifyDataSetChanged();
                    songListsPop.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                } else {
                    SystemUtil.setBgAlpha(getActivity(), 1f);
                    ((MainActivity) getActivity()).showPlayBottom();
                }
            }
        });

        popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
        popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
        RecyclerView songPlays = (RecyclerView) popView.findViewById(R.id.allMusicPlay);
        // The adapter is given CooApplication.songLists itself, so a list added through
        // MainActivity.addSongPlay appears once it is notified.
        songPlayAdapter  = new SongPlayAdapter(CooApplication.songLists);
        songPlays.setAdapter(songPlayAdapter);
        songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
        songPlays.setHasFixedSize(true);
        songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {

            // Adds the selected song to the tapped list unless the DAO reports that it is already
            // there, in which case only the success toast is shown. Otherwise the row is inserted,
            // the list's count goes up by one (7 becomes 8), position 0 also marks the song as
            // favorite, and MainActivity refreshes that list.
            @Override
            public void onItemClick(int position) {
                final Music m = musics.get(selectedP);
                final int songListID = CooApplication.songLists.get(position).getId();
                SongListDao songListDao = new SongListDao(getActivity());
                if (songListDao.checkPlayMusicExits(m.getId(), songListID)) {
                    Toast.makeText(getActivity(), R.string.add_success,
                            Toast.LENGTH_SHORT).show();

                    songListsPop.dismiss();
                } else {
                    songListDao.addMusicToPlay(m.getId(), songListID);
                    CooApplication.songLists.get(position)
                            .setSongCounts(CooApplication.songLists
                                    .get(position).getSongCounts() + 1);
                    if (position == 0) {
                        musics.get(selectedP).setFavorite(true);
                        allMusicAdapter.notifyItemChanged(selectedP);
                    }
                    ((MainActivity) getActivity())
                            .changeSongList(position);
                    Toast.makeText(getActivity(), R.string.add_success,
                            Toast.LENGTH_SHORT).show();
                    songListsPop.dismiss();
                }
            }
        });
        // Fixed 300dp height, which is 900px at density 3.0.
        songListsPop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, (int) (300 * SystemUtil.SCREEN_DENSITY));
        songListsPop.setAnimationStyle(R.style.popAnimation);
        songListsPop.setFocusable(true);
        songListsPop.setOutsideTouchable(true);
        songListsPop.setBackgroundDrawable(new ColorDrawable());
        songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the flag and restores the screen whether or not a list was chosen.
                SystemUtil.setBgAlpha(getActivity(), 1f);
                isToShowSongSingle = false;
                targetHandler.sendEmptyMessage(MainActivity.SHOW_PLAY_BOTTON);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls the app bar view back to its origin each time the fragment resumes.
        app_bar.scrollTo(0, 0);
    }

    /**
     * Fills the "$music" placeholder of the share text with the selected title and opens the
     * system chooser for a plain-text send.
     */
    private void musicShare() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "Share");
        intent.putExtra("android.intent.extra.TEXT",
                MainActivity.rs.getString(R.string.share_content).replace("$music", musics.get(selectedP).getTitle()));
        // Starts the chooser in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,
                MainActivity.rs.getString(R.string.share_music)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.allmusic_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                ((MainActivity) getActivity()).onBack();
                break;
            case R.id.searchBtn:
                ((MainActivity) getActivity()).addSecFragment(new SearchLocalFragment());
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two modes. On a song-list screen it removes only the list membership, with no confirmation.
     * Otherwise it asks for confirmation and deletes the song record, and also the file when the
     * box is ticked.
     */
    private void musicDelete() {
        if (songListP >= 0) {
            Music selectedMusic = musics.get(selectedP);
            // The DAO reports success as a boolean; the in-memory lists change only when it
            // succeeds.
            if (new SongListDao(getActivity()).deleteMusicPlayOne(selectedMusic.getId(), CooApplication.songLists.get(songListP).getId())) {
                // Removing from the favorites list also clears the flag on the matching entry of
                // CooApplication.allMusicList, which is found with indexOf.
                if (songListP == 0) {
                    CooApplication.allMusicList.get(CooApplication.allMusicList.indexOf(selectedMusic)).setFavorite(false);
                }
                CooApplication.songLists.get(songListP).setSongCounts(CooApplication.songLists.get(songListP).getSongCounts() - 1);
                // The row is removed from the list before notifyItemRemoved so the adapter sees
                // the new size; the title count then drops, for example from 12 to 11.
                musics.remove(selectedP);
                allMusicAdapter.notifyItemRemoved(selectedP);
                toolbar.setTitle(title + "(" + musics.size() + ")");
                ((MainActivity) getActivity()).changeSongList(songListP);
                Toast.makeText(getActivity(), R.string.remove_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.remove_fail, Toast.LENGTH_SHORT).show();
            }
            // The popup closes on both success and failure.
            operateWindow.dismiss();
        } else {
            isDeleteFile = false;
            // A fresh unchecked box is built for each dialog, and its state is copied into
            // isDeleteFile.
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setChecked(false);
            checkBox.setText(MainActivity.rs.getString(R.string.delete_music_file));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isDeleteFile = isChecked;
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_music));
            builder.setTitle(R.string.tip);
            builder.setView(checkBox);
            builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A progress dialog stays up until the branch below finishes.
                    ProDialog.show(getActivity());
                    final Music selectMusic = musics.get(selectedP);
                    // If the song being deleted is the current one and is playing, a STOP
                    // broadcast is sent first.
                    if (CooApplication.getCurrentMusic() != null && CooApplication.getCurrentMusic().getId() == selectMusic.getId()) {
                        if (CooApplication.mediaPlayer.isPlaying()) {
                            getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));
                        }
                    }
                    // deleteMusicByID returns a row count; zero or less counts as failure, and the
                    // lists are left untouched.
                    if (new MusicDao(getActivity()).deleteMusicByID(selectMusic.getId()) <= 0) {
                        Toast.makeText(getActivity(),
                                MainActivity.rs.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        ProDialog.dismiss();
                    } else {
                        new SongListDao(getActivity()).getAllSongList();
                        MainActivity mainAct = (MainActivity) getActivity();

                        // delete file
                        if (isDeleteFile) {
                            // The file is removed only when the box was ticked, and only after the
                            // record was deleted.
                            new FileUtil().deleteFile(selectMusic.getData());
                        }
                        musics.remove(selectedP);
                        // When musics is allMusicList itself, the removal above has already taken
                        // the song out of it.
                        if (!isAllMusics) {
                            CooApplication.allMusicList.remove(selectMusic);
                        }
                        // Captured before removeFromQueue so it still reflects whether the deleted
                        // song was the current one.
                        boolean isPlayBottomNeedChange = false;
                        if (CooApplication.getCurrentMusic() != null && CooApplication.getCurrentMusic().getId() == selectMusic.getId()) {
                            isPlayBottomNeedChange = true;
                        }
                        CooApplication.removeFromQueue(selectMusic);
                        // Resets the queue position to 0 when it now points past the end; for
                        // example, position 3 in a queue that shrank to 3 songs becomes 0.
                        if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                            CooApplication.currentPosition = 0;
                        }
                        // An empty queue is announced with a NO_MUSIC broadcast.
                        if (CooApplication.musicList.size() <= 0) {
                            getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC"));
                        }
                        allMusicAdapter.notifyItemRemoved(selectedP);
                        toolbar.setTitle(title + "(" + musics.size() + ")");
                        mainAct.changeSongList(-1);
                        mainAct.updateMusicCount();
                        // Keeps selectedP in range; deleting the last of 5 rows leaves 4 rows, so
                        // index 4 becomes 0.
                        if (selectedP >= musics.size()) {
                            selectedP = 0;
                        }
                        // The bottom bar is told about the new current song only when the deleted
                        // song had been the current one.
                        if (isPlayBottomNeedChange) {
                            mainAct.changMusic(CooApplication.getCurrentMusic());
                        }

                        Toast.makeText(getActivity(),
                                MainActivity.rs.getString(R.string.delete_success),
                                Toast.LENGTH_SHORT).show();
                        ProDialog.dismiss();
                        operateWindow.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * A new title is accepted only if, after trimming, it is non-empty, differs from the old title
     * and is shorter than 60 characters; 59 characters pass and 60 do not. A rejected entry keeps
     * the dialog open through reflectFieldFalse.
     */
    public void editMusicName() {
        if (selectedP >= 0) {
            final String oldMusicName = musics.get(selectedP).getTitle()
                    .toString();
            final EditText ediText = new EditText(getActivity());
            ediText.setText(oldMusicName);
            // setSelection with a single index replaces the full selection, leaving just the
            // cursor at the end of the text.
            ediText.selectAll();
            ediText.setSelection(oldMusicName.length());
            AlertDialog.Builder editBuilder = new AlertDialog.Builder(
                    getActivity());
            editBuilder.setTitle(R.string.new_music_name);
            editBuilder.setMessage("");
            editBuilder.setView(ediText);
            // Cancelling restores the showing flag first, so a previous rejection cannot keep
            // dismiss from closing the dialog.
            editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    reflectFieldTrue(dialog);
                    dialog.dismiss();
                }
            });
            editBuilder.setPositiveButton(R.string.comfirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newMusicName = ediText.getText().toString()
                                    .trim();
                            // Each rejection clears the showing flag before the toast, so the
                            // dismiss that follows the button click leaves the dialog on screen
                            // for another try.
                            if (newMusicName.isEmpty()) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(
                                        getActivity(),
                                        MainActivity.rs.getString(R.string.music_name_not_null),
                                        Toast.LENGTH_SHORT).show();
                            } else if (newMusicName.equals(oldMusicName)) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(
                                        getActivity(),
                                        MainActivity.rs
                                                .getString(R.string.music_name_not_repeat),
                                        Toast.LENGTH_SHORT).show();
                            } else if (newMusicName.length() >= 60) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(
                                        getActivity(),
                                        MainActivity.rs.getString(R.string.name_limit),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // 更新名称
                                reflectFieldTrue(dialog);
                                // The new title is written to the database, the shown list, the
                                // global list entry found with indexOf, the bottom bar, the popup
                                // label and the row.
                                Music m = musics.get(selectedP);
                                new MusicDao(getActivity()).updateMusicTitle(
                                        m.getId(), newMusicName);
                                musics.get(selectedP).setTitle(newMusicName);
                                CooApplication.allMusicList
                                        .get(CooApplication.allMusicList
                                                .indexOf(m))
                                        .setTitle(newMusicName);
                                ((MainActivity) getActivity())
                                        .changBottomTitleName(m);
                                songName.setText(newMusicName);
                                // 刷新列表
                                allMusicAdapter.notifyItemChanged(selectedP);
                                Toast.makeText(
                                        getActivity(),
                                        MainActivity.rs
                                                .getString(R.string.success_update_name)
                                                + newMusicName,
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });
            editBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reflectFieldTrue(dialog);
                            dialog.dismiss();
                        }
                    });
            editBuilder.show();
        }
    }

    /**
     * Sets the mShowing field declared on the dialog's direct superclass back to true, so
     * Dialog.dismiss goes ahead and closes it. Any reflection failure is only printed.
     */
    private void reflectFieldTrue(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets that same mShowing field to false; Dialog.dismiss then treats the dialog as already
     * hidden and returns early, which keeps it open after a button click.
     */
    private void reflectFieldFalse(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same toggle as the row tap, but it queues the list on the calling thread and sends PLAY_MUSIC
     * after PLAY.
     */
    public void play() {
        // selectedP must already point at a row; unlike the row-tap path, there is no fallback to
        // position 0.
        Music m = CooApplication.getCurrentMusic();
        if (m != null && m.getId() == musics.get(selectedP).getId() && CooApplication.mediaPlayer.isPlaying()) {
            getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
            targetHandler.sendEmptyMessage(MainActivity.PAUSE_MUSIC);
        } else {
            CooApplication.currentPosition = selectedP;
            CooApplication.musicList.clear();
            CooApplication.musicList.addAll(musics);
            getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
            // Also tells targetHandler that playback started, which the row-tap path does not.
            targetHandler.sendEmptyMessage(MainActivity.PLAY_MUSIC);
        }
    }

    /**
     * The new list name must be non-empty after trimming and shorter than 30 characters; a
     * rejected name keeps the dialog open. On success MainActivity adds the list, and the chooser
     * is notified of an insert at the last index of CooApplication.songLists.
     */
    private void addSongPlay() {
        final EditText ediText = new EditText(getActivity());
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(MainActivity.rs.getString(R.string.new_songlist_name));
        editBuilder.setMessage("");
        editBuilder.setView(ediText);
        editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                reflectFieldTrue(dialog);
                dialog.dismiss();
            }
        });
        editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ediText.getText().toString()
                        .trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(),
                            MainActivity.rs.getString(R.string.list_no_null),
                            Toast.LENGTH_SHORT)
                            .show();
                    reflectFieldFalse(dialog);
                } else if (name.length() >= 30) {
                    Toast.makeText(getActivity(),
                            MainActivity.rs.getString(R.string.name_limit),
                            Toast.LENGTH_SHORT).show();
                    reflectFieldFalse(dialog);
                } else {
                    SongList s = new SongList();
                    s.setTitle(name);
                    // A new list starts with zero songs.
                    s.setSongCounts(0);
                    ((MainActivity) getActivity())
                            .addSongPlay(s);
                    songPlayAdapter
                            .notifyItemInserted(CooApplication.songLists.size() - 1);
                    // Restoring the flag lets the button's own dismiss close the dialog after a
                    // successful add.
                    reflectFieldTrue(dialog);
                    Toast.makeText(getActivity(),
                            MainActivity.rs.getString(R.string.add_success)
                                    + name, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        editBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the flag so cancel still closes a dialog that an earlier rejection kept
                // open.
                reflectFieldTrue(dialog);
                dialog.dismiss();
            }
        });
        editBuilder.show();
    }

    /**
     * Toggles the selected song's membership in songLists[0]. The database row, the song's flag,
     * the list count (for example 4 becomes 5 or 3), the popup icon and a "$title" toast are all
     * updated, and then MainActivity refreshes list 0.
     */
    private void onFavorite() {
        SongListDao songListDao = new SongListDao(getActivity());
        Music m = musics.get(selectedP);
        int playListID = CooApplication.songLists.get(0).getId();
        Drawable topDrawable;
        if (m.isFavorite()) {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05);
            songListDao.removeMusicFromPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(false);
            CooApplication.songLists.get(0).setSongCounts(CooApplication.songLists.get(0).getSongCounts() - 1);
            Toast.makeText(getActivity(),
                    MainActivity.rs.getString(R.string.remove_favorite_suc)
                            .replace("$title", musics.get(selectedP).getTitle()),
                    Toast.LENGTH_SHORT).show();
        } else {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
            songListDao.addMusicToPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(true);
            CooApplication.songLists.get(0).setSongCounts(CooApplication.songLists.get(0).getSongCounts() + 1);
            Toast.makeText(getActivity(),
                    MainActivity.rs.getString(R.string.add_favorite_suc)
                            .replace("$title", musics.get(selectedP).getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        favorite.setCompoundDrawables(null,
                topDrawable, null, null);
        ((MainActivity) getActivity()).changeSongList(0);
    }

    /**
     * The first call only records that it happened; each later call rebinds every row of the main
     * list.
     */
    public void onSelect() {
        if (hasSelect) {
            if (allMusicAdapter != null) {
                allMusicAdapter.notifyDataSetChanged();
            }
        }
        hasSelect = true;
    }

    /**
     * Songs from allMusicList that are not in this list; rebuilt each time the add popup opens.
     */
    private List<Music> noListMusics = null;
    /**
     * Positions into noListMusics that are checked in the add popup, in the order they were
     * checked.
     */
    private List<Integer> selectAddIDs = null;
    private String selectMsg = null;
    /**
     * Row the operation popup acts on; -1 means none yet.
     */
    private int selectedP = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Queues the whole list from position 0 and plays it; an empty list does nothing.
            case R.id.floatBtn:
                if (musics != null && musics.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(musics);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                }
                break;
            case R.id.titleName:
                ((MainActivity) getActivity()).onBack();
                break;
            // Appends each checked song in selection order after the current end. Example: 10
            // songs with 3 checked inserts rows 10 to 12, and the title and list count become 13.
            // For the favorites list, the flag is also set on the global entry and on the queued
            // copy if it is queued.
            case R.id.addBtn:
                SongListDao songDao = new SongListDao(getActivity());
                int playID = CooApplication.songLists.get(songListP).getId();
                int pStart = musics.size();
                for (int i = 0; i < selectAddIDs.size(); i++) {
                    Music tempM = noListMusics.get(selectAddIDs.get(i));
                    songDao.addMusicToPlay(noListMusics.get(selectAddIDs.get(i))
                            .getId(), playID);
                    if (songListP == 0) {
                        tempM.setFavorite(true);
                        CooApplication.allMusicList.get(CooApplication.allMusicList
                                .indexOf(tempM)).setFavorite(true);
                        int listP = CooApplication.musicList.indexOf(tempM);
                        if (listP >= 0) {
                            CooApplication.musicList.get(listP).setFavorite(true);
                        }
                    }
                    musics.add(tempM);
                }
                // The adapter gets the same list object back before the range insert is announced.
                allMusicAdapter.setData(musics);
                allMusicAdapter.notifyItemRangeInserted(pStart,
                        musics.size() - pStart);
                // Hides the empty placeholder once songs exist.
                emptyLayout.setVisibility(musics.isEmpty() ? View.VISIBLE : View.GONE);
                toolbar.setTitle(title + "(" + musics.size() + ")");
                // The list count is set to the new size rather than incremented.
                CooApplication.songLists.get(songListP).setSongCounts(musics.size());
                ((MainActivity) getActivity()).changeSongList(songListP);
                addMusicPop.dismiss();
                break;
            case R.id.searchButton:
                if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                    ((MainActivity) getActivity()).addSecFragment(new SearchLocalFragment());
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.musicDelete: // delete music
                musicDelete();
                break;
            case R.id.editMusic: // edit music name
                editMusicName();
                break;
            case R.id.musicFavorite:
                onFavorite();
                break;
            case R.id.addSongSingle:
                // The song-list chooser is opened by operateWindow's dismiss listener because of
                // this flag.
                this.isToShowSongSingle = true;
                operateWindow.dismiss();
                break;
            // Appends the song to the end of the playback queue without changing currentPosition;
            // the queue is created if it is null.
            case R.id.addToPlay:
                if (CooApplication.musicList == null) {
                    CooApplication.musicList = new ArrayList<Music>();
                }
                final Music m = musics.get(selectedP);
                String msg = MainActivity.rs.getString(R.string.success_add_play).replace("$music", m.getTitle());
                CooApplication.musicList.add(m);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                operateWindow.dismiss();
                break;
            case R.id.musicEQ: // EQ
                // Closes the popup before opening the equalizer screen.
                operateWindow.dismiss();
                startActivity(new Intent(getActivity(), EqualizerActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.musicShare:
                musicShare();
                break;

            case R.id.addSongPlay:
                addSongPlay();
                break;
            case R.id.allMusicPlay:// play all
                // Same as the floating button, but an empty list shows a toast.
                if (musics != null && musics.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(musics);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.listAddMusic:
                // ids are delimited so that one id is not matched inside another
                StringBuilder sb = new StringBuilder(",");
                // Example: songs with ids 3 and 12 give ",3,12,", so a song with id 1 is not
                // matched inside 12.
                for (Music mu : musics) {
                    sb.append(mu.getId()).append(",");
                }
                String ids = sb.toString();
                // Rebuilds the candidates in allMusicList order, then resets the label, count and
                // checked positions before showing the popup.
                noListMusics.clear();
                for (Music music : CooApplication.allMusicList) {
                    if (!ids.contains("," + music.getId() + ",")) {
                        noListMusics.add(music);
                    }
                }
                adapter.setData(noListMusics);
                selectText.setText(selectMsg.replace("$num", "0"));
                countSelect = 0;
                selectAddIDs.clear();
                adapter.notifyDataSetChanged();
                addMusicPop.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Clears the selection lists and, unless it is the global allMusicList, empties the shown
     * list, which also empties the caller's list since it is shared. It then recycles the header
     * bitmap and drops the view references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectAddIDs != null) {
            selectAddIDs.clear();
            selectAddIDs = null;
        }
        if (noListMusics != null) {
            noListMusics.clear();
            noListMusics = null;
        }
        // allMusicList is left intact because other screens and the queue read it.
        if (musics != null && !isAllMusics) {
            musics.clear();
        }
        musics = null;
        // The bitmap is recycled only if it has not already been collected.
        if (albumBitmapRef != null && albumBitmapRef.get() != null) {
            albumBitmapRef.get().recycle();
            albumBitmapRef = null;
        }
        app_bar = null;
        toolbar = null;
        allMusicList = null;
        coordinator_layout = null;
        allMusicAdapter = null;
        musics = null;
    }

}
