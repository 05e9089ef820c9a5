/*
 * Hosts the player's home screen: a sliding side menu, a pager of content fragments, a mini-player
 * bar with progress and play controls, and a pull-up playlist that can be reordered by dragging or
 * trimmed by tapping a row's delete view. Playback is driven by broadcasting action intents after
 * starting MusicPlayService, while shared state lives in static fields of CooApplication (the
 * list, current position, play mode and media player). Changes come back through PlayReceiver
 * broadcasts, which refresh the bar, play button, list highlight and album art; fragments reach
 * this activity by sending mHandler message codes. onCreate must run initView before
 * initClickListener and initData, and onDestroy saves the list, position and progress before
 * ending the process. A banner and an interstitial ad are loaded here and hidden once the
 * remove-ads purchase is reported.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.AppUtils;
import com.welnedor.topfreemusicaudio.music.player.InAppPurchaseManager;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.SettingsPreferences;
import com.welnedor.topfreemusicaudio.music.player.adapter.CmFragmentAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.MainSortAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import de.hdodenhof.circleimageview.CircleImageView;
import com.welnedor.topfreemusicaudio.music.player.music.view.CmViewPager;
import com.welnedor.topfreemusicaudio.music.player.music.view.DragSortController;
import com.welnedor.topfreemusicaudio.music.player.music.view.DragSortListView;
import com.welnedor.topfreemusicaudio.music.player.music.view.MelodyView;
import com.welnedor.topfreemusicaudio.music.player.music.view.SlidingMenu;
import com.welnedor.topfreemusicaudio.music.player.music.view.ViewPagerScroller;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.NotifyUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Activity
 */
@SuppressWarnings("ResourceType")
public class MainActivity extends AppCompatActivity  implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Message codes for mHandler. Fragments created here receive mHandler and send these to hide
     * or show the bar, push sub-pages, open the equalizer or show the paused look. Each value must
     * differ from TOGGLE_MENU, because handleMessage tests msg.what against all of them in one
     * if/else chain.
     */
    public static final int HIDE_PLAY_BOTTOM = 4;
    public static final int SHOW_PLAY_BOTTON = 5;
    public static final int ADD_ALL_SINGERS_FRAGMENT = 6;
    public static final int ADD_RECENTLY_FRAGMENT = 7;
    public static final int ADD_ALBUMS_FRAGMENT = 8;
    public static final int ADD_MUSIC_FOLDERS = 9;
    public static final int PLAY_MUSIC = 10;
    public static final int PAUSE_MUSIC = 11;
    public static final int ENTER_EQ_FRAGMENT = 12;

    /**
     * Handled by toggling the side menu; it shares the same msg.what space as the codes above.
     */
    public static final int TOGGLE_MENU = 2;

    private SlidingMenu menu;
    private RelativeLayout footLayout;
    private CmFragmentAdapter cmFragmentAdapter;
    private List<Fragment> _fragments;
    /**
     * Static so other screens can read them through MainActivity. rs is null until initData
     * assigns it, so initPlayMode and every other reader of MainActivity.rs needs initData to have
     * run first.
     */
    public static Resources rs;
    /**
     * Current theme color as an ARGB int. It stays 0 until initData resolves it from the saved
     * index, and it tints the bar, the playlist title, the drag background and the panel's mode
     * icon.
     */
    public static int selectColor = 0;

    private RelativeLayout playBottom;
    private MelodyView melodyView;
    private TextView songNameText;
    private TextView artistName;
    private ImageView playBtn;
    private ProgressBar playProgress;
    private ImageView playMusics;
    private ImageView popPlayMode;
    private DragSortListView playMusicLists;
    private TextView popPlayTitle;
    private TextView playMode;
    private ImageView shadowIma;
    private CmViewPager mViewPager;
    private CircleImageView circleAlbum;
    /**
     * Reloaded after every close, so showAd normally finds a loaded interstitial at its next turn.
     */
    InterstitialAd mInterstitial;
    /**
     * Stays 0 until the first window focus, which onWindowFocusChanged uses as its run-once guard;
     * afterwards it holds a tenth of the menu content height.
     */
    private int toolbarHeight;
    private int contentWidth;
    private int iconWidth;

    private LinearLayout playListLayout;
    /**
     * True while the pull-up playlist is on screen. onClick, onBackPressed and PlayReceiver use it
     * to choose between hiding the panel and refreshing the list in place.
     */
    private boolean isPlayListShow;
    private ImageView mainPlayIcon;
    private MainFragment mainFragment;
    private RotateAnimation mRotateAnim;
    /**
     * Marks the playlist adapter's highlight as stale. showPlayLists refreshes the adapter only
     * when this is set, so changes made while the panel is hidden are applied on the next open.
     */
    private boolean isListNeedUpdated;
    /**
     * Records which view carries the spin animation, the album cover or the fallback icon, so
     * onPause and onResume stop and restart the right one.
     */
    private boolean isCircleAlbum;
    /**
     * Counters for showAd. They are static, so their cycle carries over to a new instance of this
     * activity in the same process.
     */
    static int clickCount = 0;
    static int clickNum = 8;
    private ActionBrodcastListener mActionBroadcastReceiver;

    /**
     * 播放器底部到顶部的高度
     */
    public static int playBottomHeight;

    /**
     * Set in onCreate before initClickListener reads it and cleared in onDestroy;
     * ActionBrodcastListener checks it before touching views.
     */
    public static MainActivity instance = null;

    private AdView mAdsView;
    private LinearLayout adlayout;
    /**
     * True once an interstitial turn has been used in the current showAd cycle, whether the ad was
     * shown or skipped because ads are removed.
     */
    static boolean isShowAd = false;
    TextView menu_remove_ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // instance must be set before initClickListener, which passes it to the remove-ads check.
        instance = this;
        // Starts the playback service that handles the action broadcasts sent from this screen;
        // calling startService on a service that is already running does not create a second one.
        startService(new Intent(this, MusicPlayService.class));
        // Views are looked up first because initClickListener and initData both dereference the
        // fields filled here.
        initView();
        initClickListener();
        SystemUtil.initSystemBar(this);
        initData();

        mAdsView = new AdView(this);
        mAdsView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        mAdsView.setAdSize(AdSize.SMART_BANNER);
        mAdsView.loadAd(new AdRequest.Builder().build());
        adlayout = (LinearLayout) findViewById(R.id.adLayout);
        adlayout.addView(mAdsView);
        // Visibility is decided only when an ad has loaded: the banner stays gone when ads are
        // removed and becomes visible otherwise.
        mAdsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (SettingsPreferences.isRemoveAds(MainActivity.this)) {
                    Log.d("TEST", "adlayout gone");
                    adlayout.setVisibility(View.GONE);
                }else {
                    Log.d("TEST", "adlayout VISIBLE");
                    adlayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hidden up front so nothing shows before the first onAdLoaded decides visibility.
        adlayout.setVisibility(View.GONE);
        // Listens for the remove-ads purchase action so ads and the menu entry can be hidden
        // without restarting the screen.
        registerBroadcast();


        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.loadAd(new AdRequest.Builder().build());
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next interstitial as soon as one is closed.
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    // ads on click
    public void showAd(){
        // Counts calls from menu actions. From zero: call one makes 1 and returns; call two makes
        // 2 and tries to show. If no ad is loaded, isShowAd stays false, so each later call is
        // clamped back to 2 and tries again. After a successful turn, calls count 3 to 7 and
        // return, and the call reaching clickNum (8) resets to 2 and tries again, so at most one
        // interstitial per six calls after the first.
        clickCount++;
        if(clickCount >= 2 && !isShowAd)
            clickCount = 2;
        if ((isShowAd && clickCount >= clickNum)){
            clickCount = 2;
            isShowAd = false;
        }
        if (clickCount != 2){
            return;
        }
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            // With ads removed nothing is shown, yet isShowAd is still set below, so the counter
            // keeps cycling exactly as if an ad had appeared.
            if (SettingsPreferences.isRemoveAds(this)){
                Log.d("TEST", "isRemoveAds true");
            }else {
                Log.d("TEST", "mInterstitial show");
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
            isShowAd = true;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        menu = (SlidingMenu) findViewById(R.id.slideMenu);
        footLayout = (RelativeLayout) findViewById(R.id.footLayout);
        mainPlayIcon = (ImageView) findViewById(R.id.mainPlayIcon);
        playBottom = (RelativeLayout) findViewById(R.id.playBottom);
        melodyView = (MelodyView) findViewById(R.id.melodyView);
        songNameText = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playMusics = (ImageView) findViewById(R.id.playMusics);
        playMode = (TextView) findViewById(R.id.playMode);
        playProgress = (ProgressBar) findViewById(R.id.playProgress);
        mViewPager = (CmViewPager) findViewById(R.id.viewPager);
        circleAlbum = (CircleImageView) findViewById(R.id.circleAlbum);

        // These views belong to the pull-up panel that showPlayLists and hidePlayLists slide in
        // and out.
        playMusicLists = (DragSortListView) findViewById(R.id.playMusicLists);
        popPlayTitle = (TextView) findViewById(R.id.popPlayTitle);
        popPlayMode = (ImageView) findViewById(R.id.popPlayMode);
        playListLayout = (LinearLayout) findViewById(R.id.playListLayout);
        shadowIma = (ImageView) findViewById(R.id.shadowIma);

    }

    /**
     * 初始化点击事件
     */
    private void initClickListener() {
        // Every click on the screen and in the side menu goes to onClick, which dispatches by view
        // id.
        playBottom.setOnClickListener(this);
        findViewById(R.id.playMode).setOnClickListener(this);
        findViewById(R.id.record).setOnClickListener(this);
        findViewById(R.id.sleepMode).setOnClickListener(this);
        findViewById(R.id.eq).setOnClickListener(this);
        findViewById(R.id.changeSkin).setOnClickListener(this);
        findViewById(R.id.gift).setOnClickListener(this);
        findViewById(R.id.allClear).setOnClickListener(this);
        findViewById(R.id.appExits).setOnClickListener(this);
        findViewById(R.id.appSetting).setOnClickListener(this);
        findViewById(R.id.contentLayout).setOnClickListener(this);
        findViewById(R.id.menu_more_app).setOnClickListener(this);
        findViewById(R.id.menu_about).setOnClickListener(this);
        // Kept as a field so ActionBrodcastListener can hide the remove-ads entry after a
        // purchase.
        menu_remove_ads = ((TextView) findViewById(R.id.menu_remove_ads));
        findViewById(R.id.menu_privacy_policy).setOnClickListener(this);

        menu_remove_ads.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        playMusics.setOnClickListener(this);
        popPlayMode.setOnClickListener(this);
        shadowIma.setOnClickListener(this);
        // The entry is shown only while ads are not removed.
        if (SettingsPreferences.isRemoveAds(instance)) {
            menu_remove_ads.setVisibility(View.GONE);
        } else {
            menu_remove_ads.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    private void initData() {
        // rs must be assigned before initPreData, whose initPlayMode reads MainActivity.rs.
        rs = getResources();
        int[] colors = getResources().getIntArray(R.array.colors);
        // A saved index of 0 or more picks from the colors array (index 2 gives colors[2]); a
        // negative index means nothing was chosen and the color falls back to color1.
        int selectP = new MusicPreference(this).getSelectColor();
        if (selectP >= 0) {
            selectColor = colors[selectP];
        } else {
            selectColor = rs.getColor(R.color.color1);
        }

        playBottom.setBackgroundColor(selectColor);

        // The pager starts with only the main fragment; addSecFragment pushes sub-pages and
        // mPageChangeListener pops them again.
        mainFragment = MainFragment.getInstance(mHandler);
        _fragments = new ArrayList<Fragment>();
        _fragments.add(mainFragment);
        cmFragmentAdapter = new CmFragmentAdapter(getSupportFragmentManager(), _fragments, mViewPager);
        mViewPager.setAdapter(cmFragmentAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Keeps up to three pages on each side of the current one alive, so stacked sub-pages are
        // not rebuilt while paging back.
        mViewPager.setOffscreenPageLimit(3);

        // Loads the cover art on the executor; the runnable posts its view changes back with
        // runOnUiThread.
        ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);
        // Passes 60 dp converted to pixels, for example 180 px at a density of 3.
        menu.setMenuRightPad((int) (60 * getResources().getDisplayMetrics().density));
        menu.setListener(listener);

        initPreData();
        // Registers PlayReceiver and builds the playlist adapter in the background; until it
        // finishes, mainListAdapter is still null.
        ThreadExecutorUtil.getInstance().execute(runnable);
        // One full turn every 7.2 seconds around the view's center, at constant speed from the
        // linear interpolator and repeated without end; it spins either the cover or the fallback
        // icon.
        mRotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        mRotateAnim.setInterpolator(lin);
        mRotateAnim.setRepeatCount(Animation.INFINITE);//设置动画重复的次数
        mRotateAnim.setDuration(7200);


        //1.创建DragSortController
        DragSortController controller = new DragSortController(playMusicLists);
        //2.Drag done with mDrap ImageView
        controller.setDragHandleId(R.id.drag_handle);
        // Tapping a row's musicDelete view removes the row through onRemove, while dragging by
        // drag_handle reorders through onDrop.
        controller.setClickRemoveId(R.id.musicDelete);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setRemoveMode(DragSortController.CLICK_REMOVE);
        controller.setBackgroundColor(selectColor);
        // The controller both draws the floating row and reads touches, so it is installed as
        // float view manager and as touch listener.
        playMusicLists.setFloatViewManager(controller);
        playMusicLists.setOnTouchListener(controller);
        playMusicLists.setDragEnabled(true);
        playMusicLists.setDropListener(onDrop);
        playMusicLists.setRemoveListener(onRemove);

        playMusicLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the row that is current and playing pauses; any other tap, including the
                // current row while paused, makes that row current, sends PLAY and moves the
                // highlight.
                if (position == CooApplication.currentPosition && CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
                    // The activity's own PAUSE broadcast also reaches PlayReceiver, which sends
                    // PAUSE_MUSIC again; both only reset the paused look.
                    mHandler.sendEmptyMessage(PAUSE_MUSIC);
                } else {
                    CooApplication.currentPosition = position;
                    popLastP = position;
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                    mainListAdapter.setSelectd(popLastP);
                    mainListAdapter.notifyDataSetChanged();
                }

            }
        });
        // popLastP is the position the list last highlighted, so UPDATE_TITLE can tell whether the
        // current track has moved.
        popLastP = CooApplication.currentPosition;
        try {
            // Replaces ViewPager's private mScroller by reflection so page changes animate over
            // 800 ms; if the field is missing or cannot be set, the exception is printed and the
            // default scroller remains.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller viewPagerScroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, viewPagerScroller);
            viewPagerScroller.setViewPagerDuration(800);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the saved play_music_opened setting is true, PLAY is posted through mHandler to be
        // sent one second later instead of at once.
        if (getSharedPreferences("preferences_settings", MODE_PRIVATE).getBoolean("play_music_opened", false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                }
            }, 1000);
        }
    }

    public void updateMusicCount() {
        // Forwards to the main fragment so its total count is refreshed.
        mainFragment.updateTotalCount();
    }

    /**
     * 上次播放的列表不为空，且CooApplication.currentPosition有值，就加载上次播放到的位置
     */
    private void initPreData() {
        // A saved position past the end of the restored list, for example 7 in a five-song list,
        // is reset to 0 before getCurrentMusic reads it.
        if (CooApplication.musicList != null && CooApplication.currentPosition >= CooApplication.musicList.size())
            CooApplication.currentPosition = 0;

        Music music = CooApplication.getCurrentMusic();
        if (music != null) {
            songNameText.setText(music.getTitle());
            artistName.setText(music.getArtist());

            // Only an idle player is loaded, so a track that is already playing is left alone.
            if (CooApplication.mediaPlayer != null && !CooApplication.mediaPlayer.isPlaying()) {

                try {
                    // reset, setDataSource, prepare and seekTo follow MediaPlayer's required
                    // order; prepare is synchronous and runs on the main thread here, and any
                    // failure only prints the stack trace.
                    CooApplication.mediaPlayer.reset();
                    CooApplication.mediaPlayer.setDataSource(music.getData());
                    CooApplication.mediaPlayer.prepare();
                    CooApplication.mediaPlayer.seekTo(CooApplication.musicProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bar shows the restored position only when there is one; with saved progress
                // 0 the bar keeps its default maximum.
                if (CooApplication.musicProgress > 0) {
                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    playProgress.setProgress(CooApplication.musicProgress);
                }
            }
        } else {
            //显示欢迎等字样
            songNameText.setText(rs.getString(R.string.no_musics));
            artistName.setText("");
        }
        // Runs in both branches so the mode label is right even when there is no music.
        initPlayMode();
    }

    public void initPlayMode() {
        // playMode is 1-based and must stay within 1 to 4: mode 1 reads index 0 of both the label
        // array and the icon array, mode 4 reads index 3.
        String[] msg = MainActivity.rs.getStringArray(R.array.play_mode);
        int[] temImas = new int[]{R.drawable.home_icon06_selector, R.drawable.home_icon07_selector,
                R.drawable.home_icon08_selector, R.drawable.home_icon09_selector};
        Drawable topDrawable = MainActivity.rs.getDrawable(temImas[(CooApplication.playMode - 1)]);
        // setCompoundDrawables needs explicit bounds, taken here from the drawable's minimum size;
        // the icon is placed on the left of the text.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        playMode.setCompoundDrawables(topDrawable, null, null, null);
        playMode.setText(msg[CooApplication.playMode - 1]);
    }


    /**
     * Called by hidePlayBottom from an animation update whose value has reached the full bar
     * height.
     */
    public static interface OnPlayBottomDismiss {
        void onDismiss();
    }

    /**
     * Implemented by the screen that wants to show its dialog after HIDE_PLAY_BOTTOM has slid the
     * bar away.
     */
    public static interface OnShowDialog {
        void showOperation();
    }


    /**
     * Only one listener is kept; each call to setOnShowDialog replaces the previous one.
     */
    private OnShowDialog onShowDialog;

    public void setOnShowDialog(OnShowDialog onShowDialog) {
        this.onShowDialog = onShowDialog;
    }

    public void changeTheme() {
        // Repaints the bar with the new selectColor and marks the list stale, so the next
        // showPlayLists redraws it.
        playBottom.setBackgroundColor(selectColor);
        isListNeedUpdated = true;
    }

    public void hidePlayBottom(final OnPlayBottomDismiss listener) {
        // Slides the bar down by its own height in 150 ms on an accelerating curve, e.g.
        // translation 0 to 144 px for a 144 px bar; playBottomHeight is only known after the first
        // window focus.
        ValueAnimator animator = ValueAnimator.ofInt(0, playBottomHeight);
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                ViewHelper.setTranslationY(playBottom, value);
                if (value >= playBottomHeight && listener != null)
                    listener.onDismiss();
            }
        });
        animator.start();
    }

    public float getPlayBottomY() {
        return playBottom.getY();
    }

    public void showPlayBottom() {
        // Moves the translation from the bar's current height back to 0 in 200 ms, undoing
        // hidePlayBottom.
        ValueAnimator animator = ValueAnimator.ofInt(playBottom.getHeight(), 0);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                ViewHelper.setTranslationY(playBottom, value);
            }
        });
        animator.start();
    }

    public void addSecFragment(Fragment f) {
        // The new page is appended and selected without animation, so the pager works as a stack
        // whose top is the last element.
        _fragments.add(f);
        cmFragmentAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(_fragments.size() - 1, false);
    }


    public void addAllMusicFragment(String title, List<Music> musics, String albumArt, int playID) {

        // The new fragment gets mHandler so it can send this activity's message codes.
        addSecFragment(AllMusicFragment.getInstance(mHandler, musics, title, albumArt, playID));
    }

    /**
     * 显示播放界面
     */
    public void addPlayMusicActivity(float x, float y) {
        // The touch point is passed as x and y extras; request code 101 brings the result back
        // through onActivityResult.
        Intent intent = new Intent(this, PlayMusicActivity.class);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        startActivityForResult(intent, 101);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the side menu; the event still goes on to the default
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            if (menu.isOpen())
                menu.closeMenu();
            else
                menu.openMenu();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result code must both be 101. On return from the full player the bar, play
        // button, title, favorite view and mode label are resynced with the shared player state.
        if (resultCode == 101 && requestCode == 101) {

            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                melodyView.start();
                if (mainFragment != null)
                    mainFragment.notifyPlayBtn(true);
                playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
            } else {
                melodyView.stop();
                if (mainFragment != null)
                    mainFragment.notifyPlayBtn(false);
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
            }
            // changMusic also resets the progress bar to 0 until the next PLAY_CHANGED broadcast.
            changMusic(CooApplication.getCurrentMusic());
            mainFragment.changeFavorite(0);
            initPlayMode();
            isListNeedUpdated = true;

        } else if (requestCode == 201) {
            // For the skin screen (201), the saved index is read again and applied only when it is
            // in range and yields a different color, so returning without a change does not
            // repaint.
            int[] colors = getResources().getIntArray(R.array.colors);
            int selectP = new MusicPreference(this).getSelectColor();
            if (selectP >= 0 && selectP < colors.length && colors[selectP] != selectColor) {
                selectColor = colors[selectP];
                changeTheme();
                mainFragment.changeBg();

            }
        } else if (requestCode == 301) {
            // Request 301 only refreshes the main fragment's song count.
            mainFragment.updateTotalCount();
        }
    }

    public void changMusic(Music music) {
        // A null track shows the no-music text, stops the cover and spins the fallback icon
        // instead; in both cases the progress bar restarts at 0.
        if (music == null) {
            songNameText.setText(getResources().getString(R.string.no_musics));
            artistName.setText("");
            circleAlbum.clearAnimation();
            circleAlbum.setVisibility(View.GONE);
            mainPlayIcon.setVisibility(View.VISIBLE);
            mainPlayIcon.startAnimation(mRotateAnim);
        } else {
            songNameText.setText(music.getTitle());
            artistName.setText(music.getArtist());
        }

        playProgress.setProgress(0);
    }

    public void changeSongList(int position) {
        mainFragment.changeFavorite(position);
    }

    public void changBottomTitleName(Music music) {
        // The bar is only updated when the changed track has the same id as the current one.
        if (CooApplication.getCurrentMusic() != null && music.getId() == CooApplication.getCurrentMusic().getId()) {
            songNameText.setText(music.getTitle());
            artistName.setText(music.getArtist());
        }
    }


    public void addSongPlay(SongList s) {
        mainFragment.addSongPlay(s);
    }


    /**
     * Runs on the executor so bitmap loading stays off the main thread, and every view change goes
     * through runOnUiThread. It reads the current track when it runs, so a queued run shows the
     * latest track, and it does nothing when there is none.
     */
    Runnable initAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            final Music music = CooApplication.getCurrentMusic();
            if (music != null) {
                // A SoftReference can be cleared by the garbage collector, which is why both the
                // reference and get() are checked before use.
                final SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(music.getAlbumId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && bitmap.get() != null) {
                            // With a cover, the circle image spins, the fallback icon stops and
                            // the notification gets the bitmap; without one the roles swap and the
                            // notification gets null.
                            isCircleAlbum = true;
                            circleAlbum.setImageBitmap(bitmap.get());
                            circleAlbum.setVisibility(View.VISIBLE);
                            circleAlbum.startAnimation(mRotateAnim);
                            mainPlayIcon.clearAnimation();
                            mainPlayIcon.setVisibility(View.INVISIBLE);
                            NotifyUtil.getInstance().show(MainActivity.this, bitmap.get(), true);
                        } else {
                            isCircleAlbum = false;
                            circleAlbum.clearAnimation();
                            circleAlbum.setVisibility(View.INVISIBLE);
                            mainPlayIcon.startAnimation(mRotateAnim);
                            mainPlayIcon.setVisibility(View.VISIBLE);
                            NotifyUtil.getInstance().show(MainActivity.this, null, true);
                        }
                    }
                });
            }
        }
    };
    SlidingMenu.OnChangeScaleListener listener = new SlidingMenu.OnChangeScaleListener() {

        @Override
        public void onChanged(float scale, double rightScale, int contentLeft) {
            // Ties the foot layout to the menu's reported scale: translation is -toolbarHeight ×
            // (1 - scale) and alpha is 1 - scale. With toolbarHeight 160, a scale of 0.75 lifts it
            // 40 px at 25% opacity, and a scale of 1 leaves it at its hidden margin, fully
            // transparent.
            ViewHelper.setTranslationY(footLayout, -toolbarHeight * (1 - scale));
            ViewHelper.setAlpha(footLayout, 1 - scale);
            if (iconWidth > 0) {
                int offset = contentWidth - contentLeft;
            }
        }
    };
    View mClickView = null;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOGGLE_MENU) {
                menu.toggle();
            } else if (msg.what == HIDE_PLAY_BOTTOM) {
                // The dialog callback is chained to the end of the bar's slide instead of being
                // called at once.
                hidePlayBottom(new MainActivity.OnPlayBottomDismiss() {
                    @Override
                    public void onDismiss() {
                        if (onShowDialog != null) {
                            onShowDialog.showOperation();
                        }
                    }
                });
            } else if (msg.what == SHOW_PLAY_BOTTON) {
                showPlayBottom();

            } else if (msg.what == ADD_ALL_SINGERS_FRAGMENT) {
                addSecFragment(AllSingersFragment.getInstance());
            } else if (msg.what == ADD_RECENTLY_FRAGMENT) {
                // Builds the recent list on the main thread between the progress dialog's show and
                // dismiss. For each id from the database it scans allMusicList and keeps the first
                // match, so the order follows the ids and unknown ids are dropped: ids {5, 2} over
                // songs 2 and 5 give [song 5, song 2].
                ProDialog.show(MainActivity.this);
                MusicDao musicDao = new MusicDao(MainActivity.this);
                int[] ids = musicDao.getRecentAddMusicIds();
                List<Music> recent = new ArrayList<Music>();
                if (ids != null && ids.length > 0) {
                    for (int id : ids) {
                        for (Music music : CooApplication.allMusicList) {
                            if (id == music.getId()) {
                                recent.add(music);
                                break;
                            }
                        }
                    }
                }
                ProDialog.dismiss();
                // The recent list is opened with no album art and playID -1.
                addSecFragment(AllMusicFragment.getInstance(mHandler, recent, MainActivity.rs.getString(R.string.recent_add), null, -1));
            } else if (msg.what == ADD_ALBUMS_FRAGMENT) {
                addSecFragment(AllbumsFragment.getInstance());
            } else if (msg.what == ADD_MUSIC_FOLDERS) {
                addSecFragment(MusicFoldersFragment.getInstance());
            } else if (msg.what == ENTER_EQ_FRAGMENT) {
                startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);

            } else if (msg.what == PAUSE_MUSIC) {
                // Resets the wave view, the fragment's button and the bar's play icon to the
                // paused look; no broadcast is sent from here.
                melodyView.stop();
                if (mainFragment != null)
                    mainFragment.notifyPlayBtn(false);
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
            }
        }

    };


    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Page where scrolling last came to rest.
        private int position;

        public void onPageSelected(int position) {
            // Page 1 is the first sub-page; reaching it marks the playlist stale.
            if (position == 1) {
                isListNeedUpdated = true;
            }

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // positionOffsetPixels 0 means the pager rests exactly on a page. If the page rested
            // on before was the last one (and not page 0) and differs from this one, that last
            // fragment is removed: with [main, albums] resting on 1, swiping back to 0 leaves
            // [main].
            if (positionOffsetPixels == 0) {
                if (this.position > 0 && this.position != position && _fragments.size() > this.position && this.position == _fragments.size() - 1) {
                    _fragments.remove(this.position);
                    cmFragmentAdapter.notifyDataSetChanged();
                }
                this.position = position;

            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Keeps currentPosition on the same song across a drag. The current song itself moves
            // to to; a song moved from before it to at or after it shifts it left; a song moved
            // from after it to at or before it shifts it right. Current 3: drag 1 to 5 gives 2,
            // drag 5 to 1 gives 4, drag 4 to 3 gives 4.
            if (from == to) {
                return;
            }
            if (CooApplication.musicList != null) {
                if (from == CooApplication.currentPosition) {
                    CooApplication.currentPosition = to;
                } else {
                    if (from <= CooApplication.currentPosition && to >= CooApplication.currentPosition)
                        CooApplication.currentPosition--;
                    // This test sees the value already changed by the one above; since from
                    // differs from the current index, at most one of the two can hold.
                    if (from >= CooApplication.currentPosition && to <= CooApplication.currentPosition)
                        CooApplication.currentPosition++;
                }
                // The highlight gets the new index before the list is reordered; both take effect
                // with the notifyDataSetChanged after the move.
                mainListAdapter.setSelectd(CooApplication.currentPosition);
                // remove(from) returns the song, which is inserted again at to.
                CooApplication.musicList.add(to, CooApplication.musicList.remove(from));
                mainListAdapter.notifyDataSetChanged();
            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {

            // Playback is stopped first when the removed row is the current one.
            if (which == CooApplication.currentPosition) {
                sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));
            }
            Music music = CooApplication.musicList.remove(which);
            // Removing the current row or a later one keeps the index, so the next song slides
            // into place, wrapping to 0 if the index fell off the end; an earlier row moves it
            // down by one. Five songs, current 4: removing 4 leaves four songs and wraps to 0,
            // removing 1 gives 3.
            if (which >= CooApplication.currentPosition) {
                if (CooApplication.currentPosition >= CooApplication.musicList.size())
                    CooApplication.currentPosition = 0;
            } else if (which < CooApplication.currentPosition) {
                CooApplication.currentPosition--;
                if (CooApplication.currentPosition < 0)
                    CooApplication.currentPosition = 0;
            }
            popLastP = CooApplication.currentPosition;
            // An emptied list resets the bar text and sends NO_MUSIC.
            if (CooApplication.musicList.size() <= 0) {
                CooApplication.currentPosition = 0;
                songNameText.setText(rs.getString(R.string.no_musics));
                artistName.setText("");
                sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC"));
            }
            mainListAdapter.setSelectd(CooApplication.currentPosition);
            mainListAdapter.notifyDataSetChanged();
            // The $music marker in the message is replaced with the removed song's title; the
            // panel title shows the mode text followed by the count in parentheses.
            String msg = rs.getString(R.string.remove_play_list_suc).replace("$music", music.getTitle());
            popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

        }

    };

    /**
     * Null until the background runnable creates it.
     */
    private MainSortAdapter mainListAdapter;
    /**
     * -1 until initData copies currentPosition into it.
     */
    private int popLastP = -1;

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Registers PlayReceiver and builds the adapter off the main thread; registerReceiver
            // without a handler still delivers onReceive on the main thread, and only setAdapter
            // is posted back. onDestroy unregisters this receiver, so this must have run by then.
            IntentFilter filter = new IntentFilter();
            filter.addAction("paceapps.mediaPlayer.pure.action.PLAY_CHANGED");
            filter.addAction("paceapps.mediaPlayer.pure.action.PAUSE_START");
            filter.addAction("paceapps.mediaPlayer.pure.action.STOP");
            filter.addAction("paceapps.mediaPlayer.pure.action.PAUSE");
            filter.addAction("paceapps.music.pure.wakeup.exit");
            filter.addAction("paceapps.mediaPlayer.pure.action.play_complete_next");
            filter.addAction("paceapps.mediaPlayer.pure.action.UPDATE_TITLE");
            playReceiver = new PlayReceiver();
            registerReceiver(playReceiver, filter);

            mainListAdapter = new MainSortAdapter(MainActivity.this);
            mainListAdapter.setSelectd(CooApplication.currentPosition);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    playMusicLists.setAdapter(mainListAdapter);
                }
            });

        }
    };
    private PlayReceiver playReceiver;

    /**
     * Turns playback broadcasts for progress, title, play or pause state, stop and the sleep exit
     * into view updates.
     */
    private class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PLAY_CHANGED sets the bar's max to the track duration and its progress to the
            // current position, both in milliseconds.
            if ("paceapps.mediaPlayer.pure.action.PLAY_CHANGED".equals(intent.getAction())) {
                if (CooApplication.mediaPlayer != null) {
                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                }
            } else if ("paceapps.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
                Music music = CooApplication.getCurrentMusic();
                if (music != null) {
                    // When the current index has moved, the list highlight is updated now if the
                    // panel is visible, or deferred to showPlayLists through isListNeedUpdated.
                    if (popLastP != CooApplication.currentPosition) {
                        if (isPlayListShow) {
                            mainListAdapter.setSelectd(CooApplication.currentPosition);
                            mainListAdapter.notifyDataSetChanged();
                        } else
                            isListNeedUpdated = true;
                        popLastP = CooApplication.currentPosition;
                    }

                    songNameText.setText(music.getTitle());
                    artistName.setText(music.getArtist());
                    if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                        if (melodyView != null)
                            melodyView.start();
                        if (mainFragment != null)
                            mainFragment.notifyPlayBtn(true);
                        playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                    } else {
                        if (melodyView != null)
                            melodyView.stop();
                        if (mainFragment != null)
                            mainFragment.notifyPlayBtn(false);
                        playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                    }
                    // A title change also reloads the cover art in the background.
                    ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);
                }

            } else if ("paceapps.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
                // PAUSE_START mirrors whatever the player is doing right now, covering both play
                // and pause.
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    if (melodyView != null)
                        melodyView.start();
                    if (mainFragment != null)
                        mainFragment.notifyPlayBtn(true);
                    playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                } else {
                    if (melodyView != null)
                        melodyView.stop();
                    if (mainFragment != null)
                        mainFragment.notifyPlayBtn(false);
                    playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                }
            } else if ("paceapps.mediaPlayer.pure.action.STOP".equals(action)) {
                // STOP shows the stopped look and rewinds the progress bar to 0.
                if (melodyView.isAnimation()) {
                    melodyView.stop();
                }
                if (mainFragment != null)
                    mainFragment.notifyPlayBtn(false);
                if (mainFragment != null)
                    mainFragment.notifyPlayBtn(false);
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                playProgress.setProgress(0);

            } else if ("paceapps.mediaPlayer.pure.action.PAUSE".equals(action)) {
                // PAUSE is routed through PAUSE_MUSIC so it looks the same as the list-tap path.
                mHandler.sendEmptyMessage(PAUSE_MUSIC);
            } else if ("paceapps.music.pure.wakeup.exit".equals(action)) {

                // The sleep exit stops playback, cancels the alarm, removes the notification and
                // closes the screen.
                sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));

                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // 获取保存我们播放任务的PendingIntent对象，这里主要是为了将之前设置的重复任务取消。
                if(am != null) {
                    // The PendingIntent is rebuilt with the same action and request code 0 so
                    // AlarmManager.cancel matches the scheduled one.
                    PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this,
                            0, new Intent("paceapps.music.pure.wakeup.exit"), 0);
                    am.cancel(sender);
                }
                NotifyUtil.getInstance().dismiss();
                finish();
                System.gc();
            }
        }
    }

    /**
     * 播放模式，点击切换
     */
    private void changePlayMode() {
        // Cycles playMode 1, 2, 3, 4 and back to 1, toasts the new mode, sets the bar label and
        // icon as initPlayMode does, and saves the mode.
        CooApplication.playMode++;
        if (CooApplication.playMode > 4)
            CooApplication.playMode = 1;
        // Toasts are chosen by the SystemUtil constants; a mode matching none of them shows no
        // toast but is still applied and saved.
        switch (CooApplication.playMode) {
            case SystemUtil.LIST_ONCE:
                Toast.makeText(getApplicationContext(), R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_CYCLE:
                Toast.makeText(getApplicationContext(), R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.SINGLE_CYCLE:
                Toast.makeText(getApplicationContext(), R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_RAND:
                Toast.makeText(getApplicationContext(), R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        String[] msg = rs.getStringArray(R.array.play_mode);
        int[] temImas = new int[]{R.drawable.home_icon06_selector, R.drawable.home_icon07_selector,
                R.drawable.home_icon08_selector, R.drawable.home_icon09_selector};
        Drawable topDrawable = rs.getDrawable(temImas[(CooApplication.playMode - 1)]);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        playMode.setCompoundDrawables(topDrawable, null, null, null);
        playMode.setText(msg[CooApplication.playMode - 1]);
        new MusicPreference(this).savePlayMode(CooApplication.playMode);
    }


    private void initPopPlayMode() {
        // The panel uses its own icon order, tinted with selectColor; playMode 1 maps to index 0.
        int[] temImas = new int[]{R.drawable.home_icon09, R.drawable.home_icon07,
                R.drawable.home_icon06, R.drawable.home_icon08};
        popPlayMode.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(temImas[(CooApplication.playMode - 1)]), ColorStateList.valueOf(selectColor)));
    }

    private String getModeString() {
        // Maps playMode 1 to 4 onto the toast strings, which are reused as the panel title; mode 2
        // gives the list_cycle_suc text.
        int[] modes = new int[]{R.string.list_once_suc, R.string.list_cycle_suc,
                R.string.single_cycle_suc, R.string.list_rand_suc};
        return getString(modes[CooApplication.playMode - 1]);
    }

    /**
     * 弹出播放列表
     */
    private void showPlayLists() {

        // Refreshes the panel's color, title and mode icon, applies a deferred highlight, then
        // slides the panel from its current Y to -playBottomHeight over 600 ms.
        popPlayTitle.setTextColor(selectColor);

        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
        shadowIma.setVisibility(View.VISIBLE);
        initPopPlayMode();
        popLastP = CooApplication.currentPosition;
        if (isListNeedUpdated) {
            isListNeedUpdated = false;
            mainListAdapter.setSelectd(popLastP);
            mainListAdapter.notifyDataSetChanged();
        }

        isPlayListShow = true;
        // The panel is made visible only when it was INVISIBLE; onWindowFocusChanged parks it at
        // SCREEN_HEIGHT before the first open.
        if (playListLayout.getVisibility() == View.INVISIBLE)
            playListLayout.setVisibility(View.VISIBLE);
        ValueAnimator v = ValueAnimator.ofInt((int) playListLayout.getY(), -playBottomHeight);
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewHelper.setTranslationY(playListLayout, (int) a.getAnimatedValue());
            }
        });
        v.setDuration(600);//设置时长
        v.start();//启动动画
    }

    private void hidePlayLists() {
        shadowIma.setVisibility(View.GONE);
        isPlayListShow = false;
        // Slides the panel from -playBottomHeight down to screen height minus the bar height in
        // 600 ms, then calls changeFavorite with -1.
        ValueAnimator v = ValueAnimator.ofInt(-playBottomHeight, SystemUtil.SCREEN_HEIGHT - playBottom.getHeight());
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewHelper.setTranslationY(playListLayout, (int) a.getAnimatedValue());
            }
        });
        v.setDuration(600);//设置时长
        v.start();//启动动画
        mainFragment.changeFavorite(-1);
    }


    /**
     * 播放模式，点击切换
     */
    private void changePopPlayMode() {
        // Same cycle as changePlayMode, started from the panel: it refreshes the panel icon and
        // title, saves the mode and calls initPlayMode so the bar label follows.
        CooApplication.playMode++;
        if (CooApplication.playMode > 4)
            CooApplication.playMode = 1;
        switch (CooApplication.playMode) {
            case SystemUtil.LIST_ONCE:
                Toast.makeText(getApplicationContext(), R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_CYCLE:
                Toast.makeText(getApplicationContext(), R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.SINGLE_CYCLE:
                Toast.makeText(getApplicationContext(), R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case SystemUtil.LIST_RAND:
                Toast.makeText(getApplicationContext(), R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        int[] temImas = new int[]{R.drawable.home_icon09, R.drawable.home_icon07,
                R.drawable.home_icon06, R.drawable.home_icon08};
        popPlayMode.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(temImas[(CooApplication.playMode - 1)]), ColorStateList.valueOf(selectColor)));
        popPlayTitle.setTextColor(selectColor);
        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
        new MusicPreference(this).savePlayMode(CooApplication.playMode);
        initPlayMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops whichever spin isCircleAlbum marks as active; onResume restarts the same one.
        if (isCircleAlbum)
            circleAlbum.clearAnimation();
        else
            mainPlayIcon.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCircleAlbum)
            circleAlbum.startAnimation(mRotateAnim);
        else
            mainPlayIcon.startAnimation(mRotateAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void registerBroadcast() {
        // Paired with unRegisterBroadcast in onDestroy, which also clears the field so a second
        // call does nothing.
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            // Hides the banner container, the banner and the remove-ads entry, but only while an
            // instance is alive.
            if (MainActivity.instance != null && action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                adlayout.setVisibility(View.GONE);
                mAdsView.setVisibility(View.GONE);
                menu_remove_ads.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contentLayout:
                if (menu.isOpen())
                    menu.closeMenu();
                break;
            case R.id.shadowIma:
                hidePlayLists();
                break;
            case R.id.playBottom:
                // The full player opens only with a non-empty list; request code 101 makes
                // onActivityResult resync the bar on return.
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    Intent intent = new Intent(MainActivity.this, PlayMusicActivity.class);
                    intent.putExtra("toAnim", false);
                    startActivityForResult(intent, 101);
                    overridePendingTransition(R.anim.play_fragment_enter, 0);
                } else {
                    Toast.makeText(MainActivity.this, R.string.no_music_play, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.appExits:
                try {
                    finish();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.appSetting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                // Each screen opened from the side menu counts as one showAd call.
                showAd();
                break;
            case R.id.playBtn:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    // Only the play path updates the visuals at once; a pause waits for its own
                    // PAUSE broadcast, which PlayReceiver turns into PAUSE_MUSIC.
                    if (CooApplication.mediaPlayer.isPlaying()) {
                        sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
                    } else {
                        melodyView.start();
                        sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
                        if (mainFragment != null)
                            mainFragment.notifyPlayBtn(true);
                        playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nextBtn:
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NEXT"));
                } else {
                    Toast.makeText(getApplicationContext(), rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.playMusics:
                // With no songs the index is reset and the panel title shows the no-music text
                // before the panel toggles.
                if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
                    CooApplication.currentPosition = 0;
                    if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
                        popPlayTitle.setText(rs.getString(R.string.no_musics));
                    }
                }
                if (isPlayListShow)
                    hidePlayLists();
                else
                    showPlayLists();
                break;
            case R.id.popPlayMode:
                changePopPlayMode();
                break;
            case R.id.allClear:
                // Asks for confirmation first; the button handler checks the list again, then
                // stops playback if it is playing, empties the shared list, resets the index and
                // the bar, and refreshes the panel title.
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(rs.getString(R.string.remove_list_tip));
                    builder.setTitle(rs.getString(R.string.tip));
                    builder.setPositiveButton(rs.getString(R.string.comfirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                                        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                                            sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));
                                        }
                                        CooApplication.musicList.clear();
                                        CooApplication.currentPosition = 0;
                                        mainListAdapter.notifyDataSetChanged();
                                        changMusic(null);
                                        popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
                                        Toast.makeText(MainActivity.this, R.string.suc_clear, Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(getApplicationContext(), rs.getString(R.string.playlist_null), Toast.LENGTH_SHORT).show();
                                }
                            });
                    builder.setNegativeButton(rs.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }

                break;

            case R.id.playMode:
                changePlayMode();
                break;
            case R.id.eq:
                startActivity(new Intent(this, EqualizerActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                // ads on click start
                showAd();
                break;
            case R.id.sleepMode:
                startActivity(new Intent(this, SleepModeActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                // ads on click start
                showAd();
                break;
            case R.id.changeSkin:
                startActivityForResult(new Intent(this, SkinActivity.class), 201);
                overridePendingTransition(R.anim.slide_right_in, 0);
                // ads on click start
                showAd();
                break;
            case R.id.menu_more_app:
                AppUtils.moreAppClicked(this);
                if (menu.isOpen())
                    menu.closeMenu();
                break;
            case R.id.menu_about:
                AppUtils.showAbout(this);
                if (menu.isOpen())
                    menu.closeMenu();
                break;
            case R.id.menu_remove_ads:
                // Starts the purchase flow; this screen hides its ads when ActionBrodcastListener
                // receives the purchase action.
                InAppPurchaseManager.getInstance().startPurchaseFlow(this, "com.welnedor.topfreemusicaudio.music.player.removeads");
                if (menu.isOpen())
                    menu.closeMenu();
                break;
            case R.id.menu_privacy_policy:
                AppUtils.launchUrl(this, "https://privacy.example/privacy-policy.html");
                if (menu.isOpen())
                    menu.closeMenu();
                break;
            default:
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Measures once, on the first focus while toolbarHeight is still 0, since sizes are known
        // only after layout. It records the bar height for the hide and show animations and the
        // main fragment, parks the playlist panel at SCREEN_HEIGHT, and sets toolbarHeight to
        // content height × 0.2 / 2, e.g. 160 px for 1600 px.
        if (hasFocus && toolbarHeight == 0) {
            playBottomHeight = playBottom.getHeight();
            mainFragment.initBottomHeight(playBottomHeight);
            contentWidth = menu.getContentWidth();
            ViewHelper.setTranslationY(playListLayout, SystemUtil.SCREEN_HEIGHT);
            toolbarHeight = (int) (menu.getContentHeight() * 0.2f / 2);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) footLayout.getLayoutParams();
            // The foot layout is toolbarHeight tall and pushed that far below its parent's bottom
            // by a negative margin, so the scale listener can lift it into view.
            rp.bottomMargin = -toolbarHeight;
            rp.height = toolbarHeight;
            footLayout.setLayoutParams(rp);
        }
    }

    public void onBack() {
        // Jumps without animation to the page beneath the top one; mPageChangeListener drops the
        // abandoned top fragment once the pager rests.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(_fragments.size() - 2, false);
            menu.scrollBack();
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // Back closes the first open layer in order: side menu, playlist panel, sub-page. On the
        // main page it moves the task to the background while music plays, and finishes otherwise.
        if (menu.isOpen())
            menu.closeMenu();
        else if (isPlayListShow)
            hidePlayLists();
        else if (mViewPager.getCurrentItem() > 0) {
            onBack();
        } else if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            moveTaskToBack(true);
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers and the banner are released first; playReceiver must have been registered by
        // the background runnable for unregisterReceiver to succeed.
        unRegisterBroadcast();
        mAdsView.destroy();
        mAdsView = null;
        instance = null;
        unregisterReceiver(playReceiver);
        MusicPreference musicPref = new MusicPreference(getApplicationContext());
        StringBuilder sb = new StringBuilder();
        // Saves the play queue as song ids, each followed by a comma, so ids 3 and 7 give "3,7,".
        for (Music m : CooApplication.musicList) {
            sb.append(m.getId()).append(",");
        }
        musicPref.saveMusicLists(sb.toString());
        sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));
        if (CooApplication.mediaPlayer != null) {

            // sendBroadcast returns before any receiver runs, so the player still reports its
            // position here; position and progress are saved only when a player exists, and the
            // service is stopped in the same branch.
            CooApplication.musicProgress = CooApplication.mediaPlayer.getCurrentPosition();
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.musicProgress);
            stopService(new Intent(MainActivity.this, MusicPlayService.class));

        }
        // The executor is shut down, the notification removed, application state released and the
        // process ended with System.exit(0), so nothing runs after this screen is destroyed.
        ThreadExecutorUtil.shutdown();
        NotifyUtil.getInstance().dismiss();
        CooApplication.exits();
        System.exit(0);

    }


}
