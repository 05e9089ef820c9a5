/*
 * Shows a splash screen tinted with the saved theme color, settles storage permission, then runs
 * two tracks in parallel: init() loads the song library on a ThreadExecutorUtil worker while
 * mHandler waits 400 ms on the activity's thread before calling end(). The flags isDataEnd and
 * isAnimEnd are shared by the two tracks and read under the activity's monitor, so whichever
 * finishes second starts MainActivity and closes this screen. Denying the requested permissions
 * closes the screen without loading.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.CircleView;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends AppCompatActivity {

    private ImageView welcomeBg;
    /**
     * Set only by end() after the 400 ms delay.
     */
    private boolean isAnimEnd;
    /**
     * Set only by init() on the worker thread once the global song lists are filled.
     */
    private boolean isDataEnd;
    /**
     * Key in the default shared preferences; a missing key reads as true, which marks the first
     * run.
     */
    private final String IS_FIRST_USE = "isFirstUse";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        int[] colors = getResources().getIntArray(R.array.colors);
        MusicPreference p = new MusicPreference(this);
        int selectColor;
        // A saved index into R.array.colors, e.g. 2 picks colors[2]; a negative value means no
        // choice was saved and color1 is used.
        int selectP = p.getSelectColor();
        if(selectP >= 0){
            selectColor = colors[selectP];
        }else{
            selectColor = getResources().getColor(R.color.color1);
        }

        welcomeBg = (ImageView) findViewById(R.id.welcomeBg);
        checkAndroidVersion();

        ImageView welcomeIcon = (ImageView) findViewById(R.id.welcomeIcon);
        // Shifts the icon down by a fifth of the screen height, e.g. 384 px on a 1920 px screen.
        ViewHelper.setTranslationY(welcomeIcon, SystemUtil.SCREEN_HEIGHT / 5);

        CircleView circleView = (CircleView) findViewById(R.id.circleView);
        circleView.setColor(selectColor);
        ViewHelper.setTranslationY(circleView, SystemUtil.SCREEN_HEIGHT / 5);
    }

    /**
     * Runtime permission checks apply only from API 23 on; older versions go straight to loading.
     */
    private void checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            initProcess();
        }
    }

    private void checkPermission() {
        boolean writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Either storage permission alone is enough to proceed; only when both are missing are
        // both requested together.
        if (writePermission || readPermission) {
            initProcess();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array does nothing and the splash stays, since back is ignored. Results
        // follow the request order, so index 0 is write and index 1 is read; both must be granted.
        if(requestCode == PERMISSION_REQUEST && grantResults.length > 0) {
            boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if(writeGranted&&readGranted) {
                initProcess();
            } else {
                finish();
            }
        }
    }

    /**
     * Starts both tracks; each must finish before MainActivity opens.
     */
    private void initProcess(){
        ThreadExecutorUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
        mHandler.postDelayed(runnable,400);
    }


    /**
     * Runs on the worker thread and fills the CooApplication lists.
     */
    private void init() {
        MusicPreference p =new MusicPreference(this);
        // The play queue is rebuilt from scratch on each run.
        CooApplication.musicList = new ArrayList<Music>();
        MusicDao musicDao = new MusicDao(this);

        //初始化
        SongListDao songListDao = new SongListDao(WelcomeActivity.this);
        songListDao.init();
        songListDao.getAllSongList();

        List<Music> musics=musicDao.getAllMusic(songListDao.getFavoriteMusicsID());
        // A null result from the DAO gives an empty library and an empty queue.
        if(musics==null){
            CooApplication.allMusicList=new ArrayList<Music>();
        }else {

            CooApplication.allMusicList = musics;
            String historyMusicLists = p.getMusicLists();
            // With no saved history the queue is the whole library in DAO order.
            if (historyMusicLists == null || historyMusicLists.isEmpty()) {
                CooApplication.musicList.addAll(musics);
            } else {
                // History is comma-separated song IDs, e.g. "5,2" queues song 5 then song 2; IDs
                // no longer in the library are skipped, a repeated ID is queued twice, and a
                // non-numeric entry throws NumberFormatException.
                String[] ss = historyMusicLists.split(",");
                int id;
                for (String s : ss) {
                    id = Integer.parseInt(s);
                    for (Music m : musics) {
                        if (m.getId() == id) {
                            CooApplication.musicList.add(m);
                            break;
                        }
                    }
                }
            }

        }
        // Counts the whole library, not the queue.
        CooApplication.totalMusicSize=CooApplication.allMusicList.size();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // On first run only, the current time is saved as the scan time and the flag is cleared;
        // commit writes synchronously.
        boolean isFirstStart = sp.getBoolean(IS_FIRST_USE, true);
        if(isFirstStart){
            p.saveScanTime(System.currentTimeMillis());

            sp.edit().putBoolean(IS_FIRST_USE,false).commit();
        }

        // Same monitor as the synchronized end(), so the set-and-check of both flags cannot
        // interleave.
        synchronized (this) {
            isDataEnd = true;
            if(isAnimEnd && isDataEnd) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    private synchronized void end() {
        isAnimEnd = true;
        if(isAnimEnd && isDataEnd) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Bound to the thread that builds the activity, so the runnable and end() run there.
     */
    private Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            end();
        }
    };

    /**
     * Back is ignored while the splash is up.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST = 100;
    private final int VERSION_CODES_M = 23;
}
