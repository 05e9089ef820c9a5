/*
 * A full-screen player that shows the shared player kept in CooApplication statics and tells it
 * what to do by sending action broadcasts. A PlayReceiver takes the broadcasts that come back and
 * updates the seek bar, times, title and animations. Two runnables run on ThreadExecutorUtil
 * workers: one loads album art, and the other loads the lyric list and rebuilds the play-list
 * popup's view and adapter. Their results reach the UI thread through mHandler messages or
 * runOnUiThread, and the lyric list is shared under the activity's monitor, which getIndex also
 * holds. A rightward swipe tilts the screen, and past a third of the width it closes the screen
 * and counts toward an interstitial ad.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.SettingsPreferences;
import com.welnedor.topfreemusicaudio.music.player.adapter.AllMusicAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.PlayMusicListsAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Lyric;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.LyricView;
import com.welnedor.topfreemusicaudio.music.player.music.view.MyImageView;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.BitmapUtil;
import com.welnedor.topfreemusicaudio.music.player.util.LrcFileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.LrcRead;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;
import com.welnedor.topfreemusicaudio.music.player.visualizer.VisualizerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

// play animation is start when screen is on front (life circle)
public class PlayMusicActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = PlayMusicActivity.class.getSimpleName();

    /**
     * Holds the lyric view's normal height, captured the first time lyrics go full screen and 0
     * until then. The full-screen height is this plus the album pager's height.
     */
    private int LyricViewHeight = 0;

    private ImageView albumPic = null;
    private RelativeLayout albumPicPager = null;
    /**
     * Written by initAlbumPic on a worker thread and read by the UI runnable it posts. That
     * runnable reads the field, not a local, so it draws whatever the latest load stored.
     */
    SoftReference<Bitmap> albumBit;
    private ImageView bgLayout; // for set gaosi blur bitmap of background picture 获取专辑图片的高斯模糊图像
    private ImageView blackPic = null;
    /**
     * Touching it sends PAUSE on down and PLAY on up, through MyOnTouchListener.
     */
    private MyImageView disc = null;

    /**
     * Loads the current album picture off the UI thread. The previous bitmap is left to the
     * garbage collector, since a UI runnable of an earlier run may still draw it.
     * The SoftReference may be empty, and then the default picture, the selected colour and no
     * shadow are used.
     */
    Runnable initAlbumPic = new Runnable() {
        @Override
        public void run() {

            // With no current song nothing is posted, and the views keep their last picture.
            Music m = CooApplication.getCurrentMusic();
            if (m != null) {
                albumBit = AlbumPicUtil.getPlayAlbumBitmap(m.getAlbumId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (albumBit != null && albumBit.get() != null) {
                            albumPic.setBackgroundDrawable(new BitmapDrawable(albumBit.get()));
                            // A blurred copy of the album bitmap fills the background, and the
                            // status bar turns transparent so the blur shows behind it.
                            bgLayout.setImageBitmap(BitmapUtil.blurBit(getApplicationContext(), albumBit.get(), 20));
                            statusBar.setBackgroundColor(Color.TRANSPARENT);
                            shadowLayout.setVisibility(View.VISIBLE);
                        } else {
                            albumPic.setBackgroundResource(R.drawable.broadcast_picture);
                            bgLayout.setImageBitmap(null);
                            statusBar.setBackgroundColor(MainActivity.selectColor);
                            shadowLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }
    };

    /**
     * rotateLeft spins blackPic and rotateRight spins albumPic. stopRotate nulls both, so the next
     * startRotate builds them again from the current angle.
     */
    private ObjectAnimator rotateLeft = null; // play round animation
    private ObjectAnimator rotateRight = null; // play round animation

    private RelativeLayout playLayout = null;

    private PopupWindow playListPop = null;
    private View view;
    private TextView popPlayTitle = null;
    private RecyclerView playMusics = null;

    /**
     * Set when the playing row is deleted from the popup. The popup's dismiss listener clears it
     * and reloads lyrics for the new current song.
     */
    private boolean isCurNeedUpdate = false;
    private PlayMusicListsAdapter playAdapter;
    /**
     * The popup row last drawn as selected. The receiver moves it on each title change, and the
     * play button also uses it to put currentPosition back.
     */
    private int popLastP = -1;
    /**
     * Set when the title changes while the popup is closed, so the next opening redraws the whole
     * list with notifyDataSetChanged.
     */
    private boolean isPopNeedUpdate = false;
    /**
     * Set when this screen's play button sends PLAY and has already started the animations itself.
     * The PAUSE_START broadcast that follows then skips restarting them, and the receiver clears
     * the flag on every PAUSE_START.
     */
    private boolean isPauseStart = false;
    private TextView songName = null;

    /**
     * True between DOWN and UP on the seek bar. While it is set, dispatchTouchEvent does no swipe
     * tracking, so dragging the bar can't tilt or close the screen.
     */
    boolean isSeekTouched = false;

    private View statusBar;
    private View shadowLayout;

    /**
     * Moves worker results onto the UI thread by message code: 1 empties the lyric view, 3 redraws
     * the total time, 4 restarts the disc and needle and re-enables the previous and next buttons,
     * and 5 blanks the text before a new lyric list is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    mLyricView.clearText();
                    mLyricView.setText("");
                    break;
                case 3:
                    updateTotalTime();
                    break;
                case 4:
                    startRotate();
                    showPlayZhen();
                    // These buttons are disabled in next and previous, and they stay disabled
                    // until this message arrives 100 ms later, or 50 ms later after
                    // play_complete_next.
                    nextBtn.setEnabled(true);
                    previousBtn.setEnabled(true);
                    break;

                case 5:
                    mLyricView.setText("");
                    break;
                default:
                    break;
            }
        }
    };
    private LyricView mLyricView = null;

    private SeekBar mSeekbar = null;
    private RelativeLayout mainLayout = null;
    private ImageView nextBtn = null;

    /**
     * The seek is broadcast only when the finger lifts, not on each progress change. The bar's max
     * is the player's duration, so the progress sent is in the player's milliseconds.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            Intent intent = new Intent("paceapps.mediaPlayer.pure.action.SEEK");
            intent.putExtra("seek", progress);
            sendBroadcast(intent);
            // Redraws the elapsed-time label from the player's own position.
            updatePlayTime(1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    private ImageView playBtn = null;
    private ImageView playMode = null;
    private TextView playTime = null;
    private TextView playTotalTime = null;
    private ImageView playZhen = null;
    /**
     * The needle's x, recorded the first time lyrics go full screen. It stays 0 until then, and
     * toHideLyric slides the needle back to it.
     */
    private float playZhenX = 0;

    private ImageView previousBtn = null;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private PlayReceiver playReceiver;

    /**
     * Written only by getIndex, each time it samples the player.
     */
    private int lyricCurrentTime;
    private int lyricTotalTime;

    // The runnable changes it on a worker thread under this activity's lock, and the UI thread's
    // reads take the same lock.
    private List<Lyric> lyricLists;
    /**
     * False only until the lyric runnable first finishes. Only that first run posts its own index
     * and total-time update to the UI; later runs leave the highlight to PLAY_CHANGED broadcasts.
     */
    private boolean isInit;

    /**
     * Finds and parses the current song's lyric file, publishes it to mLyricView, and then, unless
     * the popup is open, rebuilds the popup's list view and adapter. It is run on the executor
     * from initData, after track changes, after a delete of the playing row and from the play
     * button.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Music m = CooApplication.getCurrentMusic();
            String path = null;
            if (m != null) {
                LrcRead lrcRead = new LrcRead();
                // The first lookup is by title alone, through LrcRead.findLyric; a null path means
                // it found nothing.
                path = lrcRead.findLyric(m.getTitle());
                // 音乐没有同名歌词

                if (path == null) {
                    // The fallback scans the song's folder at most once per song id. Ids already
                    // scanned are kept in MusicPreference as a comma-terminated list.
                    MusicPreference p = new MusicPreference(PlayMusicActivity.this);
                    String mID = p.getInitLyricMusicID();
                    // The leading comma lets the first id match too. For example, a stored "7,"
                    // becomes ",7,", which contains ",7,", so song 7 is skipped. With "3,7,"
                    // stored, song 17 looks for ",17," and doesn't find it, so it is scanned.
                    if (mID == null || !("," + mID).contains("," + m.getId() + ",")) {
                        File f = new File(m.getFolderPath());
                        if (f.exists()) {
                            // Searches the file's parent directory for the lower-cased
                            // "title_artist" name. Locale.US keeps the lowering the same on every
                            // device locale.
                            LrcFileUtil.getLrcFile(f.getParentFile(), (m.getTitle() + "_" + m.getArtist())
                                    .toLowerCase(Locale.US));
                            // The result comes back through a static in LrcFileUtil, which is
                            // cleared right away so the next search doesn't see this song's path.
                            path = LrcFileUtil.getLyricPath();
                            LrcFileUtil.clearLyricPath();
                        }

                        // The id is stored even when the scan found nothing, so a song without
                        // lyrics is not scanned again.
                        p.saveInitLyricMusicID(mID + m.getId() + ",");
                    }
                }

                // With no lyric file, the old list is dropped under the shared lock, and message 1
                // empties the view on the UI thread.
                if (path == null) {
                    synchronized (PlayMusicActivity.this) {
                        if (lyricLists != null) {
                            lyricLists.clear();
                            lyricLists = null;
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                } else {
                    // 读取播放lyric到list
                    // A file that can't be read leaves no lines, not the last song's.
                    synchronized (PlayMusicActivity.this) {
                        lyricLists = null;
                        try {
                            lyricLists = lrcRead.Read(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty or unreadable file takes the same path as no file: message 1 clears
                    // the view.
                    if (lyricLists != null && lyricLists.size() > 0) {
                        mHandler.sendEmptyMessage(5);
                        mLyricView.setLyricList(lyricLists);

                        // Only the first run moves the highlight and total time itself, on the UI
                        // thread, where getIndex takes the same lock as this runnable.
                        if (isInit == false) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mLyricView.setIndex(getIndex());
                                    mLyricView.invalidate();
                                    updateTotalTime();
                                }
                            });
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }

            // Set even when there is no current song, so later runs never post the first-load UI
            // update.
            isInit = true;
            // The popup's view and adapter are created here on every run while the popup is
            // closed; an open popup keeps the ones it shows, and the receiver keeps its selection.
            // popLastP starts at the current row so the selection can later be moved with two
            // item-change notifications.
            if (playListPop != null && playListPop.isShowing()) {
                return;
            }
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.play_playlists_layout, null);
            popPlayTitle = (TextView) view.findViewById(R.id.popPlayTitle);
            view.findViewById(R.id.popPlayMode).setVisibility(View.GONE);
            playMusics = (RecyclerView) view.findViewById(R.id.playMusicLists);
            playMusics.setHasFixedSize(true);
            playMusics.setLayoutManager(new LinearLayoutManager(PlayMusicActivity.this));
            playMusics.setItemAnimator(new DefaultItemAnimator());
            playAdapter = new PlayMusicListsAdapter(PlayMusicActivity.this);
            playAdapter.setSelectd(CooApplication.currentPosition);
            popLastP = CooApplication.currentPosition;
            // The clear-all button goes to onClick, which asks for confirmation before
            // clearPlayList.
            view.findViewById(R.id.allClear).setOnClickListener(PlayMusicActivity.this);
            // pop play linsters
            playAdapter.setOnDeleteLinstener(new PlayMusicListsAdapter.OnDeleteListener() {

                @Override
                @SuppressWarnings("deprecation")
                public void delete(int position) {
                    // Deleting the playing row sends STOP first and marks the title and lyrics for
                    // a refresh.
                    if (position == CooApplication.currentPosition) {
                        Intent i = new Intent("paceapps.mediaPlayer.pure.action.STOP");
                        sendBroadcast(i);
                        isCurNeedUpdate = true;
                    }
                    // The row is removed from the shared list itself, so every screen that reads
                    // CooApplication.musicList sees the change.
                    Music m = CooApplication.musicList.remove(position);

                    playAdapter.notifyItemRemoved(position);

                    // Keeps currentPosition on the same song or wraps it. With current 2, deleting
                    // row 0 gives 1. Deleting row 4 of 5 keeps 2. Deleting row 2 of 3 leaves size
                    // 2, and since 2 >= 2 the position becomes 0.
                    if (position >= CooApplication.currentPosition) {
                        if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                            CooApplication.currentPosition = 0;
                        }

                    } else if (position < CooApplication.currentPosition) {
                        CooApplication.currentPosition--;

                        if (CooApplication.currentPosition < 0) {
                            CooApplication.currentPosition = 0;
                        }
                    }

                    // Once the list is empty, the labels and lyric view are reset here, and
                    // NO_MUSIC tells the player side there is nothing to play.
                    if (CooApplication.musicList.size() <= 0) {
                        popPlayTitle.setText(getResources().getString(R.string.no_musics));
                        songName.setText(getResources().getString(R.string.no_musics));
                        playTime.setText("00:00");
                        playTotalTime.setText("00:00");
                        mLyricView.clearText();
                        mLyricView.setText("");
                        CooApplication.currentPosition = 0;
                        Intent nI = new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC");
                        sendBroadcast(nI);
                        Toast.makeText(
                                PlayMusicActivity.this,
                                getResources().getString(R.string.delete_success) + m.getTitle(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        popLastP = CooApplication.currentPosition;
                        playAdapter.setSelectd(CooApplication.currentPosition);
                        playAdapter.notifyItemChanged(popLastP);
                        playAdapter.notifyItemChanged(CooApplication.currentPosition);
                        // The title is rewritten only when the deleted row was the one playing;
                        // otherwise it is still right.
                        if (isCurNeedUpdate) {
                            Music current = CooApplication.getCurrentMusic();
                            if (current != null) {
                                songName.setText(current.getTitle());
                            }
                        }
                        Toast.makeText(
                                PlayMusicActivity.this,
                                getResources().getString(R.string.delete_success) + m.getTitle(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            playAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {

                // Toggles the row's song in the playlist whose id is taken from the first entry of
                // CooApplication.songLists. That entry's cached song count moves by one along with
                // the database change, so it stays right without a reload.
                @Override
                public void onFavorite(int p, View v) {
                    SongListDao songListDao = new SongListDao(PlayMusicActivity.this);
                    Music m = CooApplication.musicList.get(p);
                    int playListID = CooApplication.songLists.get(0).getId();
                    int icon;
                    if (m.isFavorite()) {
                        icon = R.drawable.home_icon05;
                        songListDao.removeMusicFromPlay(m.getId(), playListID);
                        CooApplication.musicList.get(p).setFavorite(false);
                        CooApplication.songLists.get(0).setSongCounts(
                                CooApplication.songLists.get(0).getSongCounts() - 1);
                        // The "$title" placeholder in the string resource is replaced with the
                        // song's title.
                        Toast.makeText(PlayMusicActivity.this,
                                MainActivity.rs.getString(R.string.remove_favorite_suc).replace("$title",
                                        CooApplication.musicList.get(p).getTitle()),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        icon = R.drawable.home_icon05_on;
                        songListDao.addMusicToPlay(m.getId(), playListID);
                        CooApplication.musicList.get(p).setFavorite(true);
                        CooApplication.songLists.get(0).setSongCounts(
                                CooApplication.songLists.get(0).getSongCounts() + 1);
                        Toast.makeText(PlayMusicActivity.this,
                                MainActivity.rs.getString(R.string.add_favorite_suc).replace("$title",
                                        CooApplication.musicList.get(p).getTitle()),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Only the icon on the tapped row's view changes; the adapter is not notified.
                    v.findViewById(R.id.favoriteBtn).setBackgroundResource(icon);
                }
            });

            playAdapter.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {
                @Override
                public void onPlay(int position) {
                    // The animations are stopped first, so a new song's spin starts again from the
                    // disc's current angle.
                    stopRotate();
                    backPlayZhen();

                    // Tapping the row already selected sends PAUSE and closes the popup, without
                    // changing song.
                    if (position == popLastP) {
                        Intent intent = new Intent("paceapps.mediaPlayer.pure.action.PAUSE");
                        sendBroadcast(intent);
                        playListPop.dismiss();
                    } else {
                        // The shared position and popLastP move to the tapped row before PLAY is
                        // broadcast, and the lyrics are reloaded for it.
                        CooApplication.currentPosition = position;
                        popLastP = position;
                        Intent intent = new Intent("paceapps.mediaPlayer.pure.action.PLAY");
                        sendBroadcast(intent);
                        ThreadExecutorUtil.getInstance().execute(runnable);
                        playListPop.dismiss();
                        startRotate();
                        showPlayZhen();
                    }
                }
            });
            playMusics.setAdapter(playAdapter);
        }

    };

    /**
     * 更新当前播放时常
     */
    private void updatePlayTime(int currentTime) {
        // currentTime is only a switch. A positive value formats the player's live position as
        // m:ss, and anything else gives "0:00". For example, 125,400 ms gives 125 s, which shows
        // as "2:05". Minutes are not padded and there is no hour field, so 3,700 s shows as
        // "61:40".
        StringBuilder sb = new StringBuilder();

        if (currentTime > 0) {
            int s = CooApplication.mediaPlayer.getCurrentPosition() / 1000;
            sb.append(s / 60).append(":");
            s = s % 60;
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
        } else {
            sb.append("0:00");
        }

        playTime.setText(sb.toString());
    }

    /**
     * 更新歌曲总时长
     */
    private void updateTotalTime() {
        // Uses the same m:ss format on the song's stored duration. With no current song the label
        // keeps its old text.
        Music music = CooApplication.getCurrentMusic();
        if (music != null) {
            StringBuilder sb = new StringBuilder();
            int s = music.getDuration() / 1000;
            sb.append(s / 60).append(":");
            s = s % 60;
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
            playTotalTime.setText(sb.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initData, because initData reads the views it finds. The
        // status bar is sized first, on API 19 and up, to the system status bar height.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playmusic_fragment);

        statusBar = findViewById(R.id.statusBar);

        if (Build.VERSION.SDK_INT >= 19) {
            SystemUtil.initSystemBar(this);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackgroundColor(MainActivity.selectColor);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }

        initView();
        initData();

        // An interstitial is loaded once here and loaded again after each close, so showad usually
        // finds one ready.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // 创建广告请求。
        AdRequest adRequest = new AdRequest.Builder().build();
        // 开始加载插页式广告。
        mInterstitial.loadAd(adRequest);

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // 加载下一个插页式广告。
                super.onAdClosed();
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    InterstitialAd mInterstitial;
    float scale;

    /**
     * Counts ad-eligible actions in MainActivity statics shared across screens. The ad is tried
     * when the count is exactly 2. Until one is loaded, each call clamps the count back to 2 and
     * tries again. After a show the count runs up to clickNum, resets to 2 and shows again in the
     * same call. With clickNum 8 that means the 2nd call, then every 6th call.
     */
    private void showad() {
        MainActivity.clickCount++;
        if (MainActivity.clickCount >= 2 && !MainActivity.isShowAd) {
            MainActivity.clickCount = 2;
        }

        if (MainActivity.isShowAd) {
            if (MainActivity.clickCount >= MainActivity.clickNum) {
                MainActivity.clickCount = 2;
                MainActivity.isShowAd = false;
            }
        }

        if (MainActivity.clickCount == 2 && mInterstitial != null && mInterstitial.isLoaded()) {
            // The count and isShowAd move on even when ads are removed, so only the show call is
            // skipped.
            if (!SettingsPreferences.isRemoveAds(this)) {
                mInterstitial.show();
            }

            MainActivity.isShowAd = true;
        }
    }

    /**
     * Looks up the views and wires the listeners. The seek bar gets both a touch listener, which
     * drives isSeekTouched, and a change listener, which sends the seek.
     */
    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        songName = (TextView) findViewById(R.id.songName);
        mSeekbar = (SeekBar) findViewById(R.id.playSeekBar);
        mSeekbar.setOnTouchListener(new SeekBarOnTouchListener());
        mSeekbar.setOnSeekBarChangeListener(onSeekBarListener);
        playZhen = (ImageView) findViewById(R.id.playZhen);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playMode = (ImageView) findViewById(R.id.playMode);

        mLyricView = (LyricView) findViewById(R.id.playLyricView);

        playTime = (TextView) findViewById(R.id.playTime);
        playTotalTime = (TextView) findViewById(R.id.playTotalTime);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        previousBtn = (ImageView) findViewById(R.id.previousBtn);

        albumPicPager = (RelativeLayout) findViewById(R.id.albumPicPager);
        albumPic = (ImageView) findViewById(R.id.albumPic);
        blackPic = (ImageView) findViewById(R.id.blackPic);
        disc = (MyImageView) findViewById(R.id.disc);
        disc.setOnTouchListener(new MyOnTouchListener());

        mLyricView.setOnClickListener(this);
        findViewById(R.id.songName).setOnClickListener(this);
        findViewById(R.id.eqBtn).setOnClickListener(this);
        findViewById(R.id.visualizerBtn).setOnClickListener(this);

        findViewById(R.id.playMode).setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        findViewById(R.id.playListBtn).setOnClickListener(this);

        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        bgLayout = (ImageView) findViewById(R.id.bgLayout);
        shadowLayout = findViewById(R.id.shadowLayout);
    }

    /**
     * The receiver is registered before the lyric runnable starts, so broadcasts from the player
     * during the load are not missed.
     */
    private void initData() {
        mainLayout.setBackgroundColor(MainActivity.selectColor);

        IntentFilter filter = new IntentFilter();
        filter.addAction("paceapps.mediaPlayer.pure.action.PLAY_CHANGED");
        filter.addAction("paceapps.mediaPlayer.pure.action.UPDATE_TITLE");
        filter.addAction("paceapps.mediaPlayer.pure.action.STOP");
        filter.addAction("paceapps.mediaPlayer.pure.action.PAUSE");
        filter.addAction("paceapps.mediaPlayer.pure.action.PAUSE_START");
        filter.addAction("paceapps.mediaPlayer.pure.action.play_complete_next");
        playReceiver = new PlayReceiver();
        registerReceiver(playReceiver, filter);

        playZhen.bringToFront();

        // Setting the max to the player's duration makes the bar's progress units milliseconds.
        mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
        mSeekbar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());

        Music m = CooApplication.getCurrentMusic();
        if (m != null) {
            songName.setText(m.getTitle());
        }
        mHandler.sendEmptyMessage(3);
        ThreadExecutorUtil.getInstance().execute(runnable);

        if (CooApplication.mediaPlayer != null) {
            // Positions past 3,600,000 ms, one hour, show "0:00" instead of a minute count.
            if (CooApplication.mediaPlayer.getCurrentPosition() > 3600000) {
                updatePlayTime(0);
            } else {
                updatePlayTime(1);
            }
        }

        initPlayMode();
        ThreadExecutorUtil.getInstance().execute(initAlbumPic);
    }

    /**
     * Handles the player's broadcasts on the UI thread. PLAY_CHANGED moves the bar and lyric
     * highlight; UPDATE_TITLE refreshes title, art, play icon and popup selection; STOP, PAUSE and
     * PAUSE_START drive the animations; and play_complete_next reloads lyrics for the next song.
     */
    private class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("paceapps.mediaPlayer.pure.action.PLAY_CHANGED".equals(intent.getAction())) {
                if (CooApplication.mediaPlayer != null) {
                    mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
                    mSeekbar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                    updatePlayTime(1);
                    // The list is checked under the same lock the lyric runnable writes it with.
                    synchronized (PlayMusicActivity.this) {
                        if (lyricLists != null && lyricLists.size() > 0) {
                            mLyricView.setIndex(getIndex());
                            mLyricView.invalidate();
                        }
                    }
                }
            } else if ("paceapps.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
                Music music = CooApplication.getCurrentMusic();
                if (music != null) {
                    songName.setText(music.getTitle());
                    // New album art loads only when there is a current song; otherwise the title
                    // shows the empty-list text.
                    ThreadExecutorUtil.getInstance().execute(initAlbumPic);
                } else {
                    songName.setText(getResources().getString(R.string.no_musics));
                }
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
                } else {
                    playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
                }
                if (playAdapter != null) {
                    playAdapter.setSelectd(CooApplication.currentPosition);
                }
                // With the popup open, only the old and the new selected rows are redrawn. With it
                // closed, the redraw waits for the next opening through isPopNeedUpdate.
                if (playListPop != null && playListPop.isShowing()) {
                    isPopNeedUpdate = false;
                    if (playAdapter != null) {
                        playAdapter.notifyItemChanged(popLastP);
                        playAdapter.notifyItemChanged(CooApplication.currentPosition);
                    }
                } else {
                    isPopNeedUpdate = true;
                }
                // popLastP is updated after the notifications, so the old row is redrawn before
                // the field moves on.
                popLastP = CooApplication.currentPosition;
                updatePlayTime(1);
                mHandler.sendEmptyMessage(3);
            } else if ("paceapps.mediaPlayer.pure.action.STOP".equals(action)) {
                stopRotate();
                backPlayZhen();
                mSeekbar.setProgress(0);
                updatePlayTime(0);
            } else if ("paceapps.mediaPlayer.pure.action.PAUSE".equals(action)) {
                stopRotate();
                backPlayZhen();
                playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
            } else if ("paceapps.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
                // Skipped when this screen's own play button already started the animations.
                if (!isPauseStart) {
                    startRotate();
                    showPlayZhen();
                    playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
                }
                isPauseStart = false;
            } else if ("paceapps.mediaPlayer.pure.action.play_complete_next".equals(action)) {
                stopRotate();
                backPlayZhen();
                mLyricView.clearText();
                ThreadExecutorUtil.getInstance().execute(runnable);
                // The animations restart 50 ms later through message 4, once the new song's lyric
                // load is queued.
                mHandler.sendEmptyMessageDelayed(4, 50);
                updatePlayTime(0);
            }
        }

    }

    /**
     * Swings the needle to 5 degrees over 500 ms from whatever angle it has. The
     * anticipate-overshoot interpolator makes it pull back and then pass the target before
     * settling.
     */
    private void showPlayZhen() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(playZhen, "rotation", 5);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.setDuration(500).start();
    }

    /**
     * Swings the needle away to -15 degrees in the same way as showPlayZhen.
     */
    private void backPlayZhen() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(playZhen, "rotation", -15);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.setDuration(500).start();
    }

    /**
     * Each animator turns its view through 360 degrees every 7,200 ms, repeated 1,000 times. Both
     * start from blackPic's current angle, so a pause followed by a resume carries on from where
     * the disc stopped, and the two views turn in step.
     */
    public void startRotate() {
        if (blackPic != null) {
            if (rotateLeft == null) {
                rotateLeft = ObjectAnimator.ofFloat(blackPic, "rotation", blackPic.getRotation(),
                        blackPic.getRotation() + 360);
                rotateLeft.setDuration(7200);
                rotateLeft.setInterpolator(new LinearInterpolator());
                rotateLeft.setRepeatCount(1000);
            } else {
                rotateLeft.setFloatValues(blackPic.getRotation(), blackPic.getRotation() + 360);
            }
            rotateLeft.start();
        }

        if (albumPic != null) {
            if (rotateRight == null) {
                rotateRight = ObjectAnimator.ofFloat(albumPic, "rotation", blackPic.getRotation(),
                        blackPic.getRotation() + 360);
                rotateRight.setDuration(7200);
                rotateRight.setInterpolator(new LinearInterpolator());
                rotateRight.setRepeatCount(1000);
            } else {
                rotateRight.setFloatValues(blackPic.getRotation(), blackPic.getRotation() + 360);
            }
            rotateRight.start();
        }
    }

    /**
     * cancel leaves each view at its present angle. Nulling the fields makes the next startRotate
     * begin from there.
     */
    public void stopRotate() {
        if (rotateLeft != null) {
            rotateLeft.cancel();
            rotateLeft = null;
        }
        if (rotateRight != null) {
            rotateRight.cancel();
            rotateRight = null;
        }
    }

    /**
     * Sets the mode icon from the stored mode, and falls back to the list-once icon for any value
     * that matches no case.
     */
    private void initPlayMode() {
        int icon = R.drawable.home_icon06_selector;
        switch (CooApplication.playMode) {
            case SystemUtil.LIST_ONCE:
                icon = R.drawable.home_icon06_selector;
                break;
            case SystemUtil.LIST_CYCLE:
                icon = R.drawable.home_icon07_selector;
                break;
            case SystemUtil.SINGLE_CYCLE:
                icon = R.drawable.home_icon08_selector;
                break;
            case SystemUtil.LIST_RAND:
                icon = R.drawable.home_icon09_selector;
                break;
            default:
                break;
        }
        playMode.setBackgroundResource(icon);
    }

    /**
     * Holds the activity's lock, the same one the lyric runnable uses, while it picks the lyric
     * row for the player's position. It returns row 0 when the position is before row 0's time,
     * row i when the time falls strictly between rows i and i+1, and the last row when past its
     * time. For example, with times 0, 5000 and 9000, a position of 6000 gives 1 and 10000 gives
     * 2. A position equal to a row's time, a position at or past the duration, or no list gives 0.
     */
    public synchronized int getIndex() {
        lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
        lyricTotalTime = CooApplication.mediaPlayer.getDuration();

        if (lyricCurrentTime < lyricTotalTime && lyricLists != null) {
            for (int i = 0; i < lyricLists.size(); i++) {
                if ((i < lyricLists.size() - 1 && ((lyricCurrentTime < lyricLists.get(i).getLyricTime() && i == 0)
                        || (lyricCurrentTime > lyricLists.get(i).getLyricTime() && lyricCurrentTime < lyricLists.get(
                                i + 1).getLyricTime()))) || (i == lyricLists.size() - 1 && lyricCurrentTime > lyricLists
                                .get(i).getLyricTime())) {

                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Steps through modes 1 to 4 and wraps, so 4 goes to 1. The icon array is indexed by mode
     * minus one, and the new mode is saved to MusicPreference before the toast.
     */
    private void changPlayMode() {
        int[] icon = { R.drawable.broadcast_button_03_1_selector, R.drawable.broadcast_button_03_2_selector,
                R.drawable.broadcast_button_03_3_selector, R.drawable.broadcast_button_03_4_selector };

        CooApplication.playMode++;
        if (CooApplication.playMode > 4) {
            CooApplication.playMode = 1;
        }
        playMode.setBackgroundResource(icon[CooApplication.playMode - 1]);
        new MusicPreference(this).savePlayMode(CooApplication.playMode);

        switch (CooApplication.playMode) {
            case SystemUtil.LIST_ONCE:
                Toast.makeText(this, R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_CYCLE:
                Toast.makeText(this, R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.SINGLE_CYCLE:
                Toast.makeText(this, R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_RAND:
                Toast.makeText(this, R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the album pager and needle one screen width to the left over 400 ms. When the
     * needle's slide ends, the pager is hidden and the lyric view grows by the pager's height to
     * fill the freed space.
     */
    private void toShowLyric() {
        if (playZhenX == 0) {
            playZhenX = playZhen.getX();
        }

        ObjectAnimator.ofFloat(albumPicPager, "x", 0, -SystemUtil.SCREEN_WIDTH).setDuration(400).start();
        ObjectAnimator ob = ObjectAnimator.ofFloat(playZhen, "x", playZhenX, -SystemUtil.SCREEN_WIDTH + playZhenX);
        ob.setDuration(400);
        ob.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Read before the first resize, so it keeps the normal height and not the enlarged
                // one.
                if (LyricViewHeight == 0) {
                    LyricViewHeight = mLyricView.getHeight();
                }
                albumPicPager.setVisibility(View.GONE);

                mLyricView.getLayoutParams().height = albumPicPager.getHeight() + LyricViewHeight;
                mLyricView.setHeight(albumPicPager.getHeight() + LyricViewHeight);
                mLyricView.setIsFullScreen(true);
                mLyricView.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        ob.start();
    }

    /**
     * Undoes toShowLyric in the reverse order: the lyric view shrinks by the pager's height first,
     * and then the pager and needle slide back from the left.
     */
    private void toHideLyric() {
        mLyricView.getLayoutParams().height = mLyricView.getHeight() - albumPicPager.getHeight();
        mLyricView.setHeight(mLyricView.getHeight() - albumPicPager.getHeight());
        mLyricView.setIsFullScreen(false);
        mLyricView.invalidate();

        albumPicPager.setVisibility(View.VISIBLE);

        ObjectAnimator.ofFloat(albumPicPager, "x", -SystemUtil.SCREEN_WIDTH, 0).setDuration(400).start();
        ObjectAnimator ob = ObjectAnimator.ofFloat(playZhen, "x", -SystemUtil.SCREEN_WIDTH + playZhenX, playZhenX);
        ob.setDuration(400);
        ob.start();
    }

    /**
     * At the first row it only shows a toast. Otherwise it disables the button, shows the loading
     * text, broadcasts PREVIOUS and, 20 ms later, queues the lyric load, which reads whichever
     * song is current then. Message 4 at 100 ms restores the button and the animations.
     */
    private void previous() {
        if (CooApplication.currentPosition <= 0) {
            Toast.makeText(this, R.string.first_music, Toast.LENGTH_SHORT).show();
        } else {
            previousBtn.setEnabled(false);
            stopRotate();
            backPlayZhen();
            mLyricView.clearText();
            mLyricView.setText(getResources().getString(R.string.load_lyric));

            Intent intent = new Intent("paceapps.mediaPlayer.pure.action.PREVIOUS");
            sendBroadcast(intent);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadExecutorUtil.getInstance().execute(runnable);
                }
            }, 20);
            playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
            mHandler.sendEmptyMessageDelayed(4, 100);
        }
    }

    /**
     * Works like previous but without the first-row check. onClick refuses a list of one or fewer
     * songs before calling it.
     */
    private void next() {
        nextBtn.setEnabled(false);
        stopRotate();
        backPlayZhen();
        mLyricView.clearText();
        mLyricView.setText(getResources().getString(R.string.load_lyric));

        Intent intent = new Intent("paceapps.mediaPlayer.pure.action.NEXT");
        sendBroadcast(intent);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadExecutorUtil.getInstance().execute(runnable);
            }
        }, 20);
        playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
        mHandler.sendEmptyMessageDelayed(4, 100);
    }

    private float mLastX;
    private float count;

    /**
     * Turns a rightward drag anywhere on the screen into a tilt about the bottom centre. For
     * example, with a width of 1,080 px and a 270 px drag, scale is 0.25, so the rotation is 7.5
     * degrees and the shift is 135 px. A leftward drag back past the start resets count to 0.
     * Every event still goes on to super, so child views get it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSeekTouched) {
            return super.dispatchTouchEvent(ev);
        } else {
            float x = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    count += x - mLastX;

                    if (count >= 0) {
                        scale = 1.0f * count / SystemUtil.SCREEN_WIDTH;
                        ViewHelper.setPivotX(mainLayout, mainLayout.getWidth() / 2);
                        ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
                        ViewHelper.setRotation(mainLayout, 30.0f * scale);
                        ViewHelper.setTranslationX(mainLayout, count / 2);
                    } else {
                        count = 0;
                    }
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // Below a third of the width (360 px at 1,080) the layout springs back.
                    // Rotation is computed as 30 x 2 x value / width with value starting at count
                    // / 2, so the first frame matches the drag's last tilt. At a third or more,
                    // the screen closes.
                    if (count < SystemUtil.SCREEN_WIDTH / 3) {
                        ValueAnimator va = ValueAnimator.ofFloat(count / 2, 0);
                        va.setInterpolator(new OvershootInterpolator(2.5f));
                        va.setDuration(400);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (Float) animation.getAnimatedValue();
                                float scale = 2.0f * value / SystemUtil.SCREEN_WIDTH;
                                ViewHelper.setPivotX(mainLayout, mainLayout.getWidth() / 2);
                                ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
                                ViewHelper.setRotation(mainLayout, 30.0f * scale);
                                ViewHelper.setTranslationX(mainLayout, value);
                            }
                        });
                        va.start();
                    } else {
                        onBackPressed();
                    }
                    count = 0;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first restart after launch is left to onWindowFocusChanged; this runs only after
        // that.
        if (isInitRotate) {
            if (CooApplication.mediaPlayer.isPlaying()) {
                startRotate();
                showPlayZhen();
                playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the animations only if music is playing, so onResume can restart them.
        if (CooApplication.mediaPlayer.isPlaying()) {
            stopRotate();
            backPlayZhen();
            playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
        }
    }

    private boolean isInitRotate;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isInitRotate) {
            isInitRotate = true;

            if (CooApplication.mediaPlayer.isPlaying()) {
                startRotate();
                showPlayZhen();
                playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
            } else {
                stopRotate();
                backPlayZhen();
                playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 101 is set before finish, then the exit animation, and the back action
        // counts toward the ad cycle.
        setResult(101);
        finish();
        overridePendingTransition(0, R.anim.play_fragment_exit);

        showad();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songName:
                onBackPressed();
                break;
            case R.id.previousBtn:
                if (CooApplication.musicList.size() <= 0) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else {
                    // A position past the end of the list is wrapped to 0 before stepping.
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }

                    previous();
                }

                break;
            case R.id.playBtn:
                if (CooApplication.musicList.size() <= 0) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else {
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    if (CooApplication.mediaPlayer != null) {
                        if (CooApplication.mediaPlayer.isPlaying()) {
                            Intent intent = new Intent("paceapps.mediaPlayer.pure.action.PAUSE");
                            sendBroadcast(intent);
                            playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
                            stopRotate();
                            backPlayZhen();
                        } else {
                            // Tells the receiver to skip its PAUSE_START restart, since the
                            // animations start right here.
                            isPauseStart = true;
                            Intent intent = new Intent("paceapps.mediaPlayer.pure.action.PLAY");
                            sendBroadcast(intent);
                            playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
                            startRotate();
                            showPlayZhen();
                            // After PLAY is sent, a current position that differs from the popup's
                            // last selection is set back to popLastP, and the lyrics are reloaded
                            // for it.
                            if (popLastP != CooApplication.currentPosition) {
                                CooApplication.currentPosition = popLastP;
                                ThreadExecutorUtil.getInstance().execute(runnable);
                            }
                        }
                    }

                }

                break;
            case R.id.nextBtn:
                if (CooApplication.musicList.size() <= 0) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else if (CooApplication.musicList.size() <= 1) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else {

                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }

                    next();
                }

                break;
            case R.id.eqBtn:
                startActivity(new Intent(this, EqualizerActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);

                showad();
                break;
            case R.id.playLyricView:
                if (mLyricView.isFullScreen()) {
                    toHideLyric();
                } else {
                    // Full screen is entered only when lyrics exist, and the list is checked under
                    // the shared lock.
                    synchronized (this) {
                        if (lyricLists != null && lyricLists.size() > 0) {
                            toShowLyric();
                        }
                    }
                }
                break;
            case R.id.allClear:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.remove_list_tip));
                    builder.setTitle(getString(R.string.tip));
                    builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearPlayList();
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

                break;
            case R.id.playMode:
                changPlayMode();
                break;
            case R.id.visualizerBtn:
                Intent intent = new Intent(this, VisualizerActivity.class);
                // The visualizer gets the player's audio session id, or 0 when there is no player.
                if (CooApplication.mediaPlayer != null) {
                    intent.putExtra("AUDIOSESSION_ID", CooApplication.mediaPlayer.getAudioSessionId());
                } else {
                    intent.putExtra("AUDIOSESSION_ID", 0);
                }

                startActivity(intent);

                showad();
                break;
            case R.id.playListBtn:
                Music music = CooApplication.getCurrentMusic();
                if (music != null && popPlayTitle != null) {
                    popPlayTitle.setText(getResources().getString(R.string.current_play) + music.getTitle());
                }

                // The popup is built once, 280 by 360 dp, with a transparent background, and shows
                // the view that the runnable built last. Closing it reloads lyrics if the playing
                // song was deleted while it was open.
                if (playListPop == null) {
                    playListPop = new PopupWindow(view, (int) (SystemUtil.SCREEN_DENSITY * 280),
                            (int) (SystemUtil.SCREEN_DENSITY * 360));
                    playListPop.setAnimationStyle(R.style.playPopUp);
                    // 设置PopupWindow可获得焦点
                    playListPop.setFocusable(true);
                    // 设置PopupWindow可触摸补充框外区域
                    playListPop.setOutsideTouchable(true);
                    playListPop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
                    playListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (isCurNeedUpdate) {
                                isCurNeedUpdate = false;
                                ThreadExecutorUtil.getInstance().execute(runnable);
                            }
                        }
                    });

                } else if (isPopNeedUpdate) {
                    if (playAdapter != null)
                        playAdapter.notifyDataSetChanged();
                }
                // The content is set on every opening, because the lyric runnable may have
                // inflated a new view since the last one.
                playListPop.setContentView(view);

                // Under Gravity.BOTTOM, y counts up from the bottom edge. Screen height minus
                // playLayout's y puts the popup's bottom at playLayout's top, shifted by 20 dp and
                // the status bar height, and x is 20 dp.
                playListPop.showAtLocation(v, Gravity.BOTTOM,
                        (int) (SystemUtil.SCREEN_DENSITY * 20), SystemUtil.SCREEN_HEIGHT
                                - (int) playLayout.getY() - (int) (SystemUtil.SCREEN_DENSITY * 20)
                                + SystemUtil.statusBarHeight);
                break;
            default:
                break;
        }

    }

    /**
     * While playing it sends STOP, and the receiver's STOP branch resets the bar and the time.
     * Otherwise the labels are reset here. The size is read before clear so the adapter can be
     * told how many rows went.
     */
    private void clearPlayList() {
        if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                Intent i = new Intent("paceapps.mediaPlayer.pure.action.STOP");
                sendBroadcast(i);
            } else {
                mSeekbar.setProgress(0);
                playTime.setText("00:00");
                playTotalTime.setText("00:00");
            }

            popPlayTitle.setText(getResources().getString(R.string.no_musics));

            songName.setText(getResources().getString(R.string.no_musics));
            mLyricView.clearText();
            mLyricView.setText("");

            int size = CooApplication.musicList.size();
            CooApplication.musicList.clear();
            CooApplication.currentPosition = 0;
            playAdapter.notifyItemRangeRemoved(0, size);
            Intent i = new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC");
            sendBroadcast(i);
        } else {
            Toast.makeText(getApplicationContext(), R.string.playlist_null, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered here to match the registration in initData.
        unregisterReceiver(playReceiver);

        // The list is dropped under the same lock the lyric runnable and getIndex use.
        synchronized (this) {
            if (lyricLists != null) {
                lyricLists.clear();
                lyricLists = null;
            }
        }
    }

    /**
     * Holding the disc pauses playback and releasing it resumes playback. Returning true keeps the
     * whole gesture on the disc.
     */
    class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
                    break;
                case MotionEvent.ACTION_UP:
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                    break;
            }

            return true;
        }

    }

    /**
     * The flag is set while the DOWN is being dispatched, so the activity still records that DOWN
     * but ignores the moves and the UP that follow. Returning false lets the seek bar handle the
     * touch as usual.
     */
    class SeekBarOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSeekTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isSeekTouched = false;
                    break;
            }

            return false;
        }

    }
}
