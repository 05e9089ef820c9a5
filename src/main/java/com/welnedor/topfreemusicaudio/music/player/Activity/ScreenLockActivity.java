/*
 * Shows a full-screen lock-screen panel with a clock, date and weekday, plus the current song's
 * title, artist, play progress and scrolling lyric, and sends previous, play/pause and next
 * broadcasts. onCreate builds the views, and initData registers two receivers and schedules a
 * minute alarm. playReceiver then refreshes the progress, title, lyric and clock as broadcasts
 * arrive. Lyrics load on a worker thread in loadLyric, which hands the outcome to mHandler on the
 * UI thread; showLyric then polls the player every 200 ms. A rightward swipe past half the screen
 * or the home key closes the screen, and onDetachedFromWindow undoes the registrations and the
 * alarm.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Lyric;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.music.view.ColorfulLyricView;
import com.welnedor.topfreemusicaudio.music.player.music.view.RoundProgressBar;
import com.welnedor.topfreemusicaudio.music.player.util.LrcFileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.LrcRead;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenLockActivity extends Activity implements View.OnClickListener{
	
	private static final String SYSTEM_FONT_TIME_BACKGROUND = "/system/fonts/AndroidClock.ttf";
	final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	
	/**
	 * Loaded once, when the class is initialised, from the font file path above, and used only for
	 * the large clock text.
	 */
	private static final Typeface sBackgroundFont = Typeface.createFromFile(SYSTEM_FONT_TIME_BACKGROUND);
	
	/**
	 * Rightward drag distance in pixels for the current gesture; it is held at zero or more and
	 * reset on each release.
	 */
	private float count;
	private float mLastX;
	private RelativeLayout mainLayout;
	/*Time Info*/
	private TextView time,week,date;
	private Time sysTime;
	
	/*Music Info*/
	private TextView songName;
	private TextView artistName;
	private ImageView previousBtn;
	private ImageView nextBtn;
	private RoundProgressBar playProgress;
	private ColorfulLyricView playLyricView;
	private ImageView playBtn;
	/**
	 * Written by loadLyric on a worker thread and read on the UI thread by mHandler and getIndex.
	 */
	private List<Lyric> lyricLists;
	private int lyricCurrentTime;
	private int lyricTotalTime;
	private int index;
	private AlarmManager alarmManager;
	
	/**
	 * Action sent by the minute alarm and handled by playReceiver to redraw the clock.
	 */
	public static final String mAction = "paceapps.time.minute";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SystemUtil.initSystemBar(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  Draw behind transparent status and navigation bars.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
		
		setContentView(R.layout.lockscreen_activity);
		// Stays false while this screen is open; onDetachedFromWindow sets it back to true.
		SystemUtil.LockActFinished = false;
		initView();
		initData();
	}
	
	private void initView() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		time = (TextView) findViewById(R.id.time);
		week = (TextView) findViewById(R.id.week);
		date = (TextView) findViewById(R.id.date);
		
		songName = (TextView) findViewById(R.id.songName);
		artistName = (TextView) findViewById(R.id.artistName);
		previousBtn = (ImageView) findViewById(R.id.previousBtn);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		playProgress = (RoundProgressBar) findViewById(R.id.playProgress);
		playLyricView = (ColorfulLyricView) findViewById(R.id.playLyricView);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		time.setTypeface(sBackgroundFont);
	}
	
	private void initData(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("paceapps.mediaPlayer.pure.action.PLAY_CHANGED");
		filter.addAction("paceapps.mediaPlayer.pure.action.UPDATE_TITLE");
		filter.addAction("paceapps.mediaPlayer.pure.action.STOP");
		filter.addAction(mAction);
		// Both receivers registered here are unregistered in onDetachedFromWindow.
		registerReceiver(playReceiver,filter);
		// The colour chosen in MainActivity is used only while its static instance exists;
		// otherwise the screen falls back to color1.
		if(MainActivity.instance != null){
			mainLayout.setBackgroundColor(MainActivity.selectColor);
		}else{
			mainLayout.setBackgroundColor(getResources().getColor(R.color.color1));
		}
		
		/*HomeKey监听*/
		IntentFilter homeIntent = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, homeIntent);
		
		sysTime = new Time();
		time.setText(formatTime());
		// Schedule the next clock update at the end of the current minute
		long val = (59 - sysTime.second) * 1000;
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same PendingIntent is reused by playReceiver to re-arm the alarm and by
		// onDetachedFromWindow to cancel it.
		pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(mAction), 0);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + val, pendingIntent);
		date.setText(new SimpleDateFormat("MM-dd", Locale.US).format(new Date()));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the weeks array needs seven
		// entries starting with Sunday.
		week.setText(getResources().getStringArray(R.array.weeks)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		
		Music currMusic = CooApplication.getCurrentMusic();
		if(currMusic != null){
			songName.setText(currMusic.getTitle());
			artistName.setText(currMusic.getArtist());
		}
		// The lyric lookup reads files, so it runs on the executor, and its result comes back
		// through mHandler.
		ThreadExecutorUtil.getInstance().execute(loadLyric);
		// The pause look is chosen only while the player exists and is playing.
		if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
			playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
		}else{
			playBtn.setBackgroundResource(R.drawable.home_button11_bg);
		}
		if(CooApplication.mediaPlayer != null){
			playProgress.setMax(CooApplication.mediaPlayer.getDuration());
			playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
		}
	}
	
	/**
	 * Setting both flags once the window is attached lets this activity appear above the system
	 * keyguard and dismiss it.
	 */
	@Override
	public void onAttachedToWindow(){
		// 防止系统锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	/**
	 * Builds a zero-padded 24-hour "HH:mm" string from the current time, so 9:05 becomes "09:05".
	 * It also updates sysTime, whose seconds the alarm code reads right afterwards.
	 */
	private String formatTime() {
		sysTime.setToNow();
		int hour = sysTime.hour;
		int minute = sysTime.minute;
		final StringBuilder sb = new StringBuilder();
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour).append(":");
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		return sb.toString();
	}
	
	/**
	 * Dispatches on the action. PLAY_CHANGED resets the progress bar's range and position,
	 * UPDATE_TITLE refreshes the song text and reloads the lyric, STOP does nothing, and the
	 * minute action redraws the clock and re-arms the alarm.
	 */
	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("paceapps.mediaPlayer.pure.action.PLAY_CHANGED")){
				if(CooApplication.mediaPlayer != null){
					playProgress.setMax(CooApplication.mediaPlayer.getDuration());
					playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());					
				}
			}else if(action.equals("paceapps.mediaPlayer.pure.action.UPDATE_TITLE")){
				Music music = CooApplication.getCurrentMusic();
				if(music != null){
					songName.setText(music.getTitle());
					artistName.setText(music.getArtist());
				}
				ThreadExecutorUtil.getInstance().execute(loadLyric);
			}else if(action.equals("paceapps.mediaPlayer.pure.action.STOP")){
				
			}else if(action.equals(mAction)){
				/*Time*/
				time.setText(formatTime());
				// AlarmManager.set fires once, so the alarm is re-armed on every tick to keep the
				// clock updating each minute.
				long val = (59 - sysTime.second) * 1000L;
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + val, pendingIntent);
			}
		}
	};
	
	private PendingIntent pendingIntent = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (lyricLists != null) {
					lyricLists.clear();
					lyricLists = null;
				}
				playLyricView.clearText();
				playLyricView.setText(getResources().getString(R.string.no_lyric_found));
				mHandler.removeCallbacks(showLyric);
				break;
			// Message 2 hands the lyric list to the view. If music is playing, showLyric starts
			// polling; otherwise the line for the paused position is drawn once.
			case 2:
				playLyricView.clearText();
				playLyricView.setLyricList(lyricLists);
				if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
					mHandler.post(showLyric);
				}else{
					playLyricView.setIndex(getIndex());
					playLyricView.invalidate();
				}
				break;
			}
		}
	};
	
	/**
	 * Loads the current song's lyric as PlayMusicActivity does, then sends message 2, or 1 when
	 * there is none.
	 */
	private Runnable loadLyric = new Runnable() {
		@Override
		public void run() {
			Music m = CooApplication.getCurrentMusic();
			String path = null;
			if (m != null) {
				// Lookup order: first LrcRead.findLyric by title. If that fails and the song's
				// folder exists, the folder's parent is searched for the lowercased "title_artist"
				// name.
				path = new LrcRead().findLyric(m.getTitle());
				if (path == null && new File(m.getFolderPath()).exists()) {
					LrcFileUtil.getLrcFile(new File(m.getFolderPath()).getParentFile(), (m.getTitle() + "_" + m.getArtist()).toLowerCase(Locale.US));
					// The found path is read from LrcFileUtil and then cleared there.
					path = LrcFileUtil.getLyricPath();
					LrcFileUtil.clearLyricPath();
				}
			}
			try {
				// A missing path gives a null list. On IOException the stack trace is printed and
				// lyricLists keeps its earlier value.
				lyricLists = path == null ? null : new LrcRead().Read(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only a non-empty list counts as found, so an empty lyric file leads to message 1
			// just like a missing one.
			mHandler.sendEmptyMessage(lyricLists != null && lyricLists.size() > 0 ? 2 : 1);
		}
	};

	/**
	 * Indices from the last showLyric pass, compared so the view is redrawn only when the current
	 * line changes.
	 */
	int currentIndex;
	int lastIndex;
	private Runnable showLyric = new Runnable() {
		@Override
		public void run() {
			currentIndex = getIndex();
			if(currentIndex != lastIndex){
				playLyricView.setIndex(getIndex());
				playLyricView.invalidate();
			}
			lastIndex = currentIndex;
			// Reposts itself every 200 ms until message 1 or onDetachedFromWindow removes it from
			// mHandler.
			mHandler.postDelayed(showLyric, 200);
		}
	};
	
	/**
	 * Finds the lyric line whose start time the playback position has passed but whose successor's
	 * start time it has not. With lines at 1000, 5000 and 9000 ms, a position of 3000 gives 0, 500
	 * gives 0 (before the first line) and 9500 gives 2. A position exactly on a line's time, or at
	 * or past the duration, matches no branch and returns the index field, which this class never
	 * assigns, so 0.
	 */
	public int getIndex() {
		lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
		lyricTotalTime = CooApplication.mediaPlayer.getDuration();
		if (lyricCurrentTime < lyricTotalTime) {
			if (lyricLists != null) {
				for (int i = 0; i < lyricLists.size(); i++) {
					if (i < lyricLists.size() - 1) {
						if (lyricCurrentTime < lyricLists.get(i).getLyricTime()
								&& i == 0) {
							return i;
						}
						if (lyricCurrentTime > lyricLists.get(i).getLyricTime()
								&& lyricCurrentTime < lyricLists.get(i + 1).getLyricTime()) {
							return i;
						}
					}
					if (i == lyricLists.size() - 1
							&& lyricCurrentTime > lyricLists.get(i).getLyricTime()) {
						return i;
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Closes the lock screen when the system closes dialogs because of the home key; other
	 * reasons, including recent apps, leave it open.
	 */
	BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						finish();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					}
				}
			}
		}
	};
	
	/**
	 * Returning true for BACK consumes the key, so back cannot dismiss this screen; other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back = true;
			break;
		default:
			back = super.onKeyDown(keyCode, event);
			break;
		}
		return back;
	}
	
	/**
	 * Swipe-to-dismiss, seen before the children get the event. Moving right slides mainLayout
	 * with the finger, and leftward motion never moves it below zero. On release, a drag up to
	 * half the screen width springs back over 500 ms and a longer one finishes with a slide-out;
	 * on a 1080 px screen, 600 px closes it and 500 px springs back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if(count <= SystemUtil.SCREEN_WIDTH / 2){
				ValueAnimator va = ValueAnimator.ofFloat(count,0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(500);
				va.setInterpolator(new DecelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						ViewHelper.setTranslationX(mainLayout,(Float) animation.getAnimatedValue());
					}
				});
				va.start();
			}else{
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			count = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			count += x - mLastX;
			if(count >= 0){
				ViewHelper.setTranslationX(mainLayout, count);
			}else{
				count = 0;
			}
			mLastX = x;
			break;
		}
		// Every event is still passed on, so the buttons keep receiving clicks.
		return super.dispatchTouchEvent( ev );
	}
	
	/**
	 * Undoes the setup from onCreate: marks the lock screen finished, cancels the minute alarm,
	 * stops lyric polling and unregisters both receivers.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SystemUtil.LockActFinished = true;
		if(alarmManager != null && pendingIntent != null){
			alarmManager.cancel(pendingIntent);
		}
		mHandler.removeCallbacks(showLyric);
		unregisterReceiver(homeReceiver);
		unregisterReceiver(playReceiver);
	}
	
	/**
	 * Play/pause acts on the player's current state and updates the button image at once, without
	 * waiting for a broadcast back.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.previousBtn:
			sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PREVIOUS"));
			break;
		case R.id.playBtn:
			if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
				sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PAUSE"));
				playBtn.setBackgroundResource(R.drawable.home_button11_bg);
			}else{
				sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
				playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
			}
			break;
		case R.id.nextBtn:
			sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NEXT"));
			break;
		}
	}
}
