/*
 * Process-wide holder for playback state in static fields: the play queue with its current index,
 * the full music library, playlists, one MediaPlayer and the saved play mode, progress and skin.
 * onCreate sets the static context first because initData needs it for MusicPreference, then runs
 * the daily sponsor-ad check, then starts the purchase manager unless ads were removed. exits
 * empties and drops the lists and the context, after which getAppContext returns null.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.welnedor.topfreemusicaudio.music.player.AppUtils;
import com.welnedor.topfreemusicaudio.music.player.InAppPurchaseManager;
import com.welnedor.topfreemusicaudio.music.player.SettingsPreferences;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.moreapp.manager.AdsSpotManager;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.visualizer.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class CooApplication extends Application {

	public static List<Music> musicList;
	public static List<SongList> songLists;
	public static MediaPlayer mediaPlayer;
	public static  int currentPosition;
	public static  int playMode, musicProgress;
	public static Context context;
	public static int totalMusicSize, defaultSkin;
	public static List<Music> allMusicList;

    @Override
    public void onCreate() {
        super.onCreate();
        SystemUtil.initData(this);
        context = getApplicationContext();
        initData();
        initWearAds();
        checkPurchases();

    }

	/**
	 * On first run this stores the install time; afterwards, once more than 24 hours (86,400,000
	 * ms) have passed since the stored time, it sets the fetch flag and restarts the clock, so the
	 * flag is set at most about once a day.
	 */
	private void initWearAds() {

		if (SettingsPreferences.isFirstTimeUser(context)) {
			SettingsPreferences.setFirstTimeUser(context, false);
			SettingsPreferences.setCurrentInstallTime(context, System.currentTimeMillis());
		}

		boolean needFetch = false;

		long currenttime = System.currentTimeMillis();
		long installedTime = SettingsPreferences.getCurrentInstallTime(context);
		if (currenttime - installedTime > (24 * 60 * 60 * 1000)) {
			needFetch = true;
			SettingsPreferences.setSponserAdsFetch(context, needFetch);
			SettingsPreferences.setCurrentInstallTime(context, System.currentTimeMillis());
			Logging.d("TEST", "****need to fech ad");
		}
		else{
			Logging.d("TEST", "Not need to fech ad");
		}
		// The flag is read back from preferences, so it can be one set on an earlier launch;
		// fetching also needs a live connection.
		if(SettingsPreferences.isSponserAdsFetch(context) && AppUtils.isInternetConnected(context)){
			Logging.d("pushAddAdsSpot from server");
			AdsSpotManager.pushAddAdsSpot(context);
		}
		else
			Logging.d("pushAddAdsSpot from local");
	}

	private void checkPurchases() {
		if (!SettingsPreferences.isRemoveAds(context)) {
			InAppPurchaseManager.getInstance().initiate(context);
		}
	}

	public  static Context getAppContext() {
		return CooApplication.context;
	}
	public static void initData(){
		// Guarded by mediaPlayer being null, so repeated calls keep the existing player and do not
		// re-read position, progress, mode or skin.
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
			MusicPreference musicPreference=new MusicPreference(context);
            currentPosition = musicPreference.getPosition();
			musicProgress = musicPreference.getProgress();
            playMode=musicPreference.getPlayMode();
            defaultSkin=musicPreference.getDefaultSkin();
		}
	}

    public static Music getCurrentMusic(){
        // Returns null when there is no queue, or when the saved position is past its end, as can
        // happen after the queue shrinks.
        if(musicList==null || currentPosition>=musicList.size())
            return null;
		return musicList.get(currentPosition);
	}

	/**
	 * Takes a song out of the queue. When it stood before the current song, the position moves
	 * back with it, so the same song stays current.
	 */
	public static void removeFromQueue(Music m){
		int queued = musicList.indexOf(m);
		// The index is read before removal because removing shifts later songs. For example, with
		// queue [a, b, c] and current 2 (c), removing a gives index 0 < 2, so current becomes 1
		// and c stays current. Removing the current song itself leaves the index unchanged, so the
		// next song takes its place; removing an absent song changes nothing.
		if(musicList.remove(m) && queued<currentPosition)
			currentPosition--;
	}

	public static int getMusicListSize(){
		if(musicList==null)
			return 0;
		return musicList.size();
	}

	public static void setMusicList(List<Music> list){
        // A null argument becomes an empty list, so the queue is non-null after this call.
        if(list==null)
            list=new ArrayList<>();
		CooApplication.musicList=list;
	}

	public static void setSongLists(List<SongList> s){
		CooApplication.songLists=s;
	}

	public int getPlayMode(){
		return playMode;
	}
	public int getMusicProgress(){
		return musicProgress;
	}
	public static void exits() {
		if(songLists!=null){
            songLists.clear();
            songLists=null;
        }
        if(musicList!=null){
            musicList.clear();
            musicList=null;
        }
        if(allMusicList!=null){
            allMusicList.clear();
            allMusicList=null;
        }
        context=null;
	}
}
