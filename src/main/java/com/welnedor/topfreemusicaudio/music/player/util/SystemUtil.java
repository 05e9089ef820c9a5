/*
 * Holds app-wide static state for the player: play-mode and broadcast action constants, cached
 * screen metrics, lyric and recording directories, and status bar height. initData caches the
 * metrics once but rebuilds the directories on every call, and exit zeroes width and bar height so
 * they are recomputed. Other helpers build skin and equalizer asset paths, map skins to themes,
 * format time since the last scan, and set window flags, alpha and drawable tint.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.extra.Eq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取系统的一些信息、数据
 */
public class SystemUtil {

    //播放列表模式
    public static final int LIST_ONCE = 1;//单曲一次
    public static final int LIST_CYCLE = 2;//列表循环
    public static final int SINGLE_CYCLE = 3;//单曲循环
    public static final int LIST_RAND = 4;//列表随机
    /**
     * Set by initSystemBar from the tint manager's top inset on API 19 and above; cleared to 0 by
     * exit.
     */
    public static int statusBarHeight;

    // 全局广播用的命令
    public static final String ACTION_UPDATE_MUSIC_TITLE = "paceapps.mediaPlayer.pure.action.UPDATE_TITLE";
    public static final String ACTION_PREVIOUS = "paceapps.mediaPlayer.pure.action.PREVIOUS";
    public static final String ACTION_NEXT = "paceapps.mediaPlayer.pure.action.NEXT";
    public static final String ACTION_PLAY = "paceapps.mediaPlayer.pure.action.PLAY";
    public static final String ACTION_PAUSE = "paceapps.mediaPlayer.pure.action.PAUSE";
    public static final String ACTION_MUSIC_PLAY_CHANGED = "paceapps.mediaPlayer.pure.action.PLAY_CHANGED";
    public static final String ACTION_NO_MUSIC = "paceapps.mediaPlayer.pure.action.NO_MUSIC";
    public static final String ACTION_SEEK = "paceapps.mediaPlayer.pure.action.SEEK";
    public static final String ACTION_STOP = "paceapps.mediaPlayer.pure.action.STOP";
    public static final String ACTION_PLAY_COMPLETE_NEXT = "paceapps.mediaPlayer.pure.action.play_complete_next";
    public static final String ACTION_WAKE_EXIT = "paceapps.music.pure.wakeup.exit";

    // 暂停和开始播放
    public static final String ACTION_PAUSE_START = "paceapps.mediaPlayer.pure.action.PAUSE_START";
    /**
     * Filled by initData as the external lyric directory's absolute path plus a trailing
     * separator.
     */
    public static String BASE_LYRIC_PATH = "";//Base歌词存放地址
    public static final String SKIN_PATH = "skin/";//皮肤图片存放地址
    public static final String EQ_PATH = "eq/";
    public static boolean LockActFinished = true;
    /**
     * 录音保存地址
     */
    public static String RECORD_FILEDIR = "";
    /**
     * 屏幕密度
     */
    public static float SCREEN_DENSITY = 0;
    /**
     * 屏幕高度
     */
    public static int SCREEN_HEIGHT = 0;
    /**
     * 屏幕宽度
     */
    public static int SCREEN_WIDTH = 0;

    /**
     * 初始化屏幕尺寸信息及歌词、录音目录。
     */
    public static void initData(Context context) {

        // 尚未获取时才读取屏幕尺寸信息
        if (SCREEN_WIDTH == 0 || SCREEN_HEIGHT == 0 || SCREEN_DENSITY == 0) {
            // Metrics are read only while one of the three is still 0, so later calls keep the
            // first values; exit zeroes SCREEN_WIDTH to force a reread.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
            SCREEN_DENSITY = dm.density;
        }
        // Directory paths are rebuilt on every call, each ending in File.separator so file names
        // can be appended directly.
        BASE_LYRIC_PATH = context.getExternalFilesDir("lyric").getAbsolutePath() + File.separator;
        RECORD_FILEDIR  = context.getExternalFilesDir("record").getAbsolutePath() + File.separator;
    }

    /**
     * Clearing width alone makes the next initData re-read all three screen metrics.
     */
    public static void exit() {
        SCREEN_WIDTH = 0;
        statusBarHeight = 0;
    }

    /**
     * 沉浸式效果
     */
    public static void initSystemBar(Activity activity) {
        initSystemBar(activity,android.R.color.transparent);
    }
    public static void initSystemBar(Activity activity,int colorRes) {
        // Below API 19 nothing happens and statusBarHeight keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(activity,true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(colorRes);
            statusBarHeight = tintManager.getConfig().getPixelInsetTop(false);
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets only the translucent status bit and AND with its complement clears only that
        // bit, so other window flags are kept.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    //得到皮肤的图片名称
    public static String getSkinImageName(int defaultSkin) {
        StringBuilder sb = new StringBuilder();
        sb.append(SKIN_PATH).append("home_bg");
        // Pads numbers below 10 to two digits: 5 gives skin/home_bg05.jpg, 12 gives
        // skin/home_bg12.jpg.
        if (defaultSkin < 10) {
            sb.append("0");
        }
        sb.append(defaultSkin).append(".jpg");
        return sb.toString();
    }

    //得到皮肤的图片名字集合
    public static String[] getSkinsImageNames() {
        StringBuilder sb = new StringBuilder();
        // Eleven skins, index i naming skin i+1, from home_bg01.jpg to home_bg11.jpg.
        String names[] = new String[11];
        for(int i = 0;i < names.length;i++){
            sb.setLength(0);
            sb.append(SKIN_PATH).append("home_bg");
            if(i+1 < 10){
                sb.append("0");
            }
            sb.append(i + 1).append(".jpg");
            names[i] = sb.toString();
        }

        return names;
    }


    /**
     * 设置屏幕透明度   0.0-1.0 完全透明-不透明
     */
    public static void setBgAlpha(Activity context, float bgAlpha) {
        // As with the status flag, the changed params only take effect once set back on the
        // window.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Builds a two-line text: a last-scan label, then the elapsed time in the largest unit that
     * applies, each step replacing the text of the previous one.
     */
    public static String getScanInfo(long scanTime) {
        long sec = 0, min = 0;
        long hour = 0;
        long day = 0;
        StringBuilder sb = new StringBuilder();
        // Reads strings through MainActivity.rs, so that must hold resources before this is
        // called.
        String info = MainActivity.rs.getString(R.string.last_scan) + "\n";
        sb.append(info);
        sec = (System.currentTimeMillis() - scanTime) / 1000;
        sb.append(sec).append(" ").append(MainActivity.rs.getString(R.string.sec_ago));
        // Thresholds are strict and truncating: 60 s still reads as seconds; 7500 s gives min 125,
        // hour 2, so the text says 2 hours ago.
        if (sec > 60) {
            min = sec / 60;
            sb.setLength(0);
            sb.append(info).append(min).append(" ").append(MainActivity.rs.getString(R.string.min_ago));
        }
        if (min > 60) {
            hour = min / 60;
            sb.setLength(0);
            sb.append(info).append(hour).append(" ").append(MainActivity.rs.getString(R.string.hour_ago));
        }
        // Days apply only past 24 hours: 90000 s gives 1500 min, 25 hours, then 1 day.
        if (hour > 24) {
            day = hour / 24;
            sb.setLength(0);
            sb.append(info).append(day).append(" ").append(MainActivity.rs.getString(R.string.day_ago));
        }
        return sb.toString();
    }

    // 根据皮肤编号得到主题: 负数为 1, 皮肤 2/3/4/8/10 为 2, 其余为 3
    public static int getTheme(int defaultSkin) {
        int theme = 0;
        if (defaultSkin < 0) {
            theme = 1;
        } else {
            switch (defaultSkin) {
                case 2:
                case 3:
                case 4:
                case 8:
                case 10:
                    theme = 2;
                    break;
                // Listing 1, 5, 6, 7 and 9 does not change the result, since they fall through to
                // default like 0 and any skin above 10.
                case 1:
                case 5:
                case 6:
                case 7:
                case 9:
                default:
                    theme = 3;
                    break;
            }
        }
        return theme;
    }

    public static List<Eq> getEqList(String[] eq) {
        List<Eq> eq_lists = new ArrayList<>();
        int length = eq.length;
        // Counts from 1 so name eq[i-1] pairs with image i: three names give eq/eq_img01.png to
        // eq/eq_img03.png; an empty array gives an empty list.
        for (int i = 1; i <= length; i++) {
            Eq item;
            if (i < 10) {
                item = new Eq(eq[i - 1], EQ_PATH + "eq_img0" + i + ".png");
            } else {
                item = new Eq(eq[i - 1], EQ_PATH + "eq_img" + i + ".png");
            }
            eq_lists.add(item);
        }
        return eq_lists;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping lets the tint list apply through DrawableCompat on older API levels; the tint
        // is set on the returned wrapper, which callers use in place of the original.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

}
