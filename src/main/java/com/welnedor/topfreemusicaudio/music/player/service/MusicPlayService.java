/*
 * Plays music in the background, driven by broadcasts: PlayReceiver turns play, pause, next,
 * previous, stop, seek, cleared-list and screen-off actions into calls on the shared
 * CooApplication.mediaPlayer. play and playNew start songs, and startPlayChanged starts a runnable
 * that broadcasts progress every 500 ms until a pause, stop, failure or destroy removes it,
 * refreshing the notification at each change. When a song ends, playComplete picks the next
 * position by play mode. At creation the saved equalizer, bass and virtualizer settings are
 * applied to the player's audio session through SoundEffect.
 */
package com.welnedor.topfreemusicaudio.music.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScreenLockActivity;
import com.welnedor.topfreemusicaudio.music.player.entity.EqualizerEntity;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.model.EqualizerDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.RotatView;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.NotifyUtil;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Random;

/**
 * 播放服务：通过广播接收播放命令，使用CooApplication.mediaPlayer播放CooApplication.musicList。
 * The queue, position and play mode are read from CooApplication each time, since the screens
 * change them directly.
 */
public class MusicPlayService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null while the service is not running.
     */
    public static MusicPlayService instance = null;

    /**
     * Equalizer, bass boost and virtualizer on the player's audio session; null if the device has
     * none.
     */
    public SoundEffect mEqualizer;
    /**
     * Added to a band level before it is applied. The bars are already centred (progress 1500 is
     * 0 mB), so it is 0.
     */
    public short minEqVal = 0;

    // 播放器中已加载的歌曲，STOP之后也保留，NO_MUSIC时清空
    private Music loadedMusic;
    /**
     * Created with the service on the main thread, so playChanged runs there.
     */
    private Handler mHandler = new Handler();
    private PlayReceiver playReceiver;

    //播放中每500毫秒发送一次进度
    private Runnable playChanged = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(SystemUtil.ACTION_MUSIC_PLAY_CHANGED));
            // Reposts itself, so ticks go on until removeCallbacks is called.
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MainActivity has already prepared the current song at the saved progress, so the first
        // PLAY resumes it.
        loadedMusic = CooApplication.getCurrentMusic();
        // Replaces any earlier completion listener on the shared player.
        CooApplication.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playComplete();
            }
        });
        initEffects();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemUtil.ACTION_PLAY);
        filter.addAction(SystemUtil.ACTION_PAUSE);
        filter.addAction(SystemUtil.ACTION_NEXT);
        filter.addAction(SystemUtil.ACTION_PREVIOUS);
        filter.addAction(SystemUtil.ACTION_STOP);
        filter.addAction(SystemUtil.ACTION_SEEK);
        filter.addAction(SystemUtil.ACTION_NO_MUSIC);
        // The system sends SCREEN_OFF only to receivers registered in code, as this one is.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        playReceiver = new PlayReceiver();
        registerReceiver(playReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 桌面小部件在服务未运行时带withPlay启动服务
        if (intent != null && intent.getBooleanExtra("withPlay", false)) {
            // play does nothing when there is no current song.
            play();
        }
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        mHandler.removeCallbacks(playChanged);
        unregisterReceiver(playReceiver);
        if (mEqualizer != null) {
            // The three effects are released here; the shared player is left as it is.
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    private class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MediaPlayer mediaPlayer = CooApplication.mediaPlayer;
            if (SystemUtil.ACTION_PLAY.equals(action)) {
                play();
            } else if (SystemUtil.ACTION_PAUSE.equals(action)) {
                // The screens and widgets get this same broadcast, so it is not sent again.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                // Ticks stop; the notification then reads isPlaying as false and shows the paused
                // state.
                mHandler.removeCallbacks(playChanged);
                updateNotification();
            } else if (SystemUtil.ACTION_NEXT.equals(action)) {
                int size = CooApplication.getMusicListSize();
                if (size > 0) {
                    // Wraps to the first song: with 5 songs, position 4 goes to 0.
                    CooApplication.currentPosition = (CooApplication.currentPosition + 1) % size;
                    playNew(SystemUtil.ACTION_UPDATE_MUSIC_TITLE);
                }
            } else if (SystemUtil.ACTION_PREVIOUS.equals(action)) {
                // 第一首的上一首是最后一首
                int size = CooApplication.getMusicListSize();
                if (size > 0) {
                    // Adding size keeps the value non-negative: position 0 with 5 songs gives (0 -
                    // 1 + 5) % 5 = 4.
                    CooApplication.currentPosition = (CooApplication.currentPosition - 1 + size) % size;
                    playNew(SystemUtil.ACTION_UPDATE_MUSIC_TITLE);
                }
            } else if (SystemUtil.ACTION_STOP.equals(action)) {
                // Stopping keeps the song loaded at its start, so the next PLAY of it resumes from 0.
                if (loadedMusic != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    // The seek to 0 happens even when already paused.
                    mediaPlayer.seekTo(0);
                }
                mHandler.removeCallbacks(playChanged);
                updateNotification();
            } else if (SystemUtil.ACTION_SEEK.equals(action)) {
                // The position is in milliseconds and defaults to 0; progress is sent at once,
                // since no tick follows while paused.
                mediaPlayer.seekTo(intent.getIntExtra("seek", 0));
                sendBroadcast(new Intent(SystemUtil.ACTION_MUSIC_PLAY_CHANGED));
            } else if (SystemUtil.ACTION_NO_MUSIC.equals(action)) {
                // 播放列表已被清空
                mediaPlayer.reset();
                loadedMusic = null;
                mHandler.removeCallbacks(playChanged);
                NotifyUtil.getInstance().dismiss();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏界面未显示且正在播放时打开锁屏界面
                if (mediaPlayer.isPlaying() && SystemUtil.LockActFinished) {
                    Intent lock = new Intent(MusicPlayService.this, ScreenLockActivity.class);
                    // NEW_TASK is needed to start an activity from a service context.
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                }
            }
        }
    }

    /**
     * Resumes the loaded song if it is still the current one, else loads and starts the current
     * song. Songs are compared by id, since the screens may swap in another list.
     */
    private void play() {
        Music music = CooApplication.getCurrentMusic();
        if (music == null)
            return;
        // The same id resumes from the current position, which is 0 after a STOP.
        if (loadedMusic != null && loadedMusic.getId() == music.getId()) {
            CooApplication.mediaPlayer.start();
            sendBroadcast(new Intent(SystemUtil.ACTION_PAUSE_START));
            startPlayChanged();
        } else {
            playNew(SystemUtil.ACTION_UPDATE_MUSIC_TITLE);
        }
    }

    /**
     * Loads and starts the current song, then sends the given action. If it cannot be played,
     * STOP is sent instead.
     */
    private void playNew(String action) {
        // A null song throws inside the try and is handled like a file that cannot be played.
        Music music = CooApplication.getCurrentMusic();
        MediaPlayer mediaPlayer = CooApplication.mediaPlayer;
        try {
            // reset first makes setDataSource legal whatever state the player is in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getData());
            // prepare is synchronous and blocks the main thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Set only once start has succeeded.
            loadedMusic = music;
        } catch (Exception e) {
            e.printStackTrace();
            loadedMusic = null;
            mHandler.removeCallbacks(playChanged);
            // This STOP also reaches this service's receiver, which with loadedMusic null only
            // stops the ticks and refreshes the notification.
            sendBroadcast(new Intent(SystemUtil.ACTION_STOP));
            return;
        }
        // The given action is sent only when the song has started.
        sendBroadcast(new Intent(action));
        startPlayChanged();
    }

    private void startPlayChanged() {
        // Removing before posting keeps repeated calls from running two tick loops.
        mHandler.removeCallbacks(playChanged);
        mHandler.post(playChanged);
        updateNotification();
    }

    /**
     * 一首播放完毕，按播放模式选择下一首
     */
    private void playComplete() {
        int size = CooApplication.getMusicListSize();
        // With an empty list nothing is started and the player stays at the end of the song.
        if (size <= 0)
            return;
        int position = CooApplication.currentPosition;
        switch (CooApplication.playMode) {
            case SystemUtil.LIST_ONCE:
                // The list plays once: after its last song playback stops.
                if (position + 1 >= size) {
                    // The position is left unchanged; the STOP also comes back to this service's
                    // receiver.
                    sendBroadcast(new Intent(SystemUtil.ACTION_STOP));
                    return;
                }
                position++;
                break;
            case SystemUtil.SINGLE_CYCLE:
                // The position stays the same, so playNew reloads the same song from its start.
                break;
            case SystemUtil.LIST_RAND:
                // Any index, including the song that just ended.
                position = new Random().nextInt(size);
                break;
            case SystemUtil.LIST_CYCLE:
            default:
                // Wraps: position 9 of 10 songs gives 0.
                position = (position + 1) % size;
                break;
        }
        CooApplication.currentPosition = position;
        playNew(SystemUtil.ACTION_PLAY_COMPLETE_NEXT);
        // playNew leaves loadedMusic null when it fails, so the title update follows only a song
        // that started.
        if (loadedMusic != null)
            sendBroadcast(new Intent(SystemUtil.ACTION_UPDATE_MUSIC_TITLE));
    }

    private void updateNotification() {
        Music music = CooApplication.getCurrentMusic();
        if (music == null)
            return;
        // Null when the album has no cover; a soft reference that has been cleared also yields
        // null.
        SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(music.getAlbumId());
        // isPlaying is read now, so the notification shows the state just set.
        NotifyUtil.getInstance().show(this, bitmap == null ? null : bitmap.get(),
                CooApplication.mediaPlayer.isPlaying());
    }

    /**
     * 创建音效并应用保存的均衡器、低音和音场设置
     */
    private void initEffects() {
        try {
            // If creating any of the three effects throws, mEqualizer stays null and no saved
            // setting is applied.
            mEqualizer = new SoundEffect(CooApplication.mediaPlayer.getAudioSessionId());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        MusicPreference musicPre = new MusicPreference(this);
        int style = musicPre.getEQStyle();
        int[] eqValues = null;
        // A negative style means the custom bars saved in preferences; otherwise it is an index
        // into the saved presets.
        if (style < 0) {
            eqValues = new int[]{musicPre.getBar1(), musicPre.getBar2(), musicPre.getBar3(), musicPre.getBar4(), musicPre.getBar5()};
        } else {
            List<EqualizerEntity> presets = new EqualizerDao(getApplicationContext()).query();
            // An index past the presets leaves eqValues null, and the bands keep their levels.
            if (style < presets.size())
                eqValues = presets.get(style).getValue();
        }
        if (eqValues != null) {
            // Bands 0 to 4 get the first five values.
            for (short i = 0; i < 5; i++)
                mEqualizer.setBandLevel(i, (short) (minEqVal + eqValues[i]));
        }
        // The knobs store an angle; as in EqualizerActivity, a negative one means 140 and the
        // strength is 1000 times the angle's share of RotatView.MAX_DEGREE.
        float bassDegree = musicPre.getBassDegree();
        if (bassDegree < 0)
            bassDegree = 140;
        float virtDegree = musicPre.getVirtualDegree();
        if (virtDegree < 0)
            virtDegree = 140;
        mEqualizer.setBassLevel((short) (1000 * bassDegree / RotatView.MAX_DEGREE));
        mEqualizer.setVirtualizer((short) (1000 * virtDegree / RotatView.MAX_DEGREE));
        // Enabled last, after every level is set; one flag switches all three effects.
        mEqualizer.setEnabled(musicPre.getEQEnable());
    }

    /**
     * 音效：均衡器、低音增强和环绕音场
     */
    public static class SoundEffect {

        private Equalizer equalizer;
        private BassBoost bassBoost;
        private Virtualizer virtualizer;

        public SoundEffect(int audioSession) {
            // All three attach to the same audio session with priority 0.
            equalizer = new Equalizer(0, audioSession);
            bassBoost = new BassBoost(0, audioSession);
            virtualizer = new Virtualizer(0, audioSession);
        }

        public void setEnabled(boolean enabled) {
            equalizer.setEnabled(enabled);
            bassBoost.setEnabled(enabled);
            virtualizer.setEnabled(enabled);
        }

        public void setBandLevel(short band, short level) {
            // The level is in millibels.
            equalizer.setBandLevel(band, level);
        }

        public void setBassLevel(short strength) {
            // Strength runs from 0 to 1000.
            bassBoost.setStrength(strength);
        }

        public void setVirtualizer(short strength) {
            virtualizer.setStrength(strength);
        }

        public void release() {
            // After release the effects can no longer be used.
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
        }
    }
}
