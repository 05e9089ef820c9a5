/*
 * Spins the scan layout when it is tapped and runs a lyric search on a background thread for songs
 * already in CooApplication.allMusicList, then reports how many lyric files were found. The
 * Runnable runs through ThreadExecutorUtil and reports back only by posting to mHandler: what 1
 * when there are no songs, and what 2 with the found count in arg1. MusicPreference keeps the scan
 * time and a comma-separated list of searched song ids, so listed songs are skipped on later
 * scans. A rightward drag moves the layout and closes the screen once it passes a third of the
 * screen width.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.util.LrcFileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.LrcRead;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.io.File;
import java.util.Locale;

public class ScanMusicActivity extends BaseActivity {

	private RelativeLayout mainLayout;
	private RelativeLayout scanLayout;
	private TextView localNum;
	private TextView totalNum;
	private TextView addNum;
	private TextView scanInfo;
	private float mLastX;
	private float count;
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views. Both cases stop the spinning animation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scanLayout.clearAnimation();
				Toast.makeText(ScanMusicActivity.this,
						MainActivity.rs.getString(R.string.scan_no_music),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// arg1 carries the number of songs for which a lyric path was found.
				addNum.setText(String.valueOf(msg.arg1));
				addNum.setVisibility(View.VISIBLE);
				addNum.startAnimation(AnimationUtils.loadAnimation(
						ScanMusicActivity.this, R.anim.scan_addnum));
				totalNum.setText(String.valueOf(CooApplication.totalMusicSize));
				scanLayout.clearAnimation();
				Toast.makeText(
						ScanMusicActivity.this,
						MainActivity.rs.getString(R.string.scan_success)
								.replace("$num", String.valueOf(msg.arg1)),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanmusic_fragment);
		super.init(getResources().getString(R.string.scan_media));

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.setBackgroundColor(MainActivity.selectColor);
		scanLayout = (RelativeLayout) findViewById(R.id.scanLayout);
		scanInfo = (TextView) findViewById(R.id.scanInfo);
		localNum = (TextView) findViewById(R.id.localNum);
		totalNum = (TextView) findViewById(R.id.totalNum);
		addNum = (TextView) findViewById(R.id.addNum);

		scanInfo.setText(SystemUtil.getScanInfo(new MusicPreference(this)
				.getScanTime()));
		localNum.setText(String.valueOf(CooApplication.totalMusicSize));
		scanLayout.setOnClickListener(new mOnClickListener());

	}

	class mOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Turns about the layout's centre, 500 ms per turn, and repeats until a handler
			// message clears it.
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			scanLayout.startAnimation(rotateAnimation);
			// The scan time is saved when the scan starts, before any background work.
			new MusicPreference(ScanMusicActivity.this).saveScanTime(System
					.currentTimeMillis());
			ThreadExecutorUtil.getInstance().execute(runnable);
		}

	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if ((CooApplication.allMusicList == null)
					|| (CooApplication.allMusicList.size() <= 0)) {
				// 找不到歌曲,提示找不到歌曲
				mHandler.sendEmptyMessageDelayed(1, 600);
			} else {
				long past = System.currentTimeMillis();
				MusicPreference p = new MusicPreference(ScanMusicActivity.this);
				String searchedIds = p.getInitLyricMusicID();
				LrcRead lrcRead = new LrcRead();
				int count = 0;
				for (Music m : CooApplication.allMusicList) {
					// A song is searched only if LrcRead finds no lyric for its title and its id
					// is not in the saved list. Wrapping in commas matches whole ids only: for
					// "3,15," the check for id 5 looks for ",5," in ",3,15," and fails, so song 5
					// is searched.
					if ((lrcRead.findLyric(m.getTitle()) == null)
							&& ((searchedIds == null) || !("," + searchedIds).contains("," + m
									.getId() + ","))) {
						// Searches the parent of the song's folder for the key title_artist,
						// lowercased with Locale.US so the result does not depend on the device
						// locale: "Song_Artist" becomes "song_artist".
						LrcFileUtil.getLrcFile(new File(m.getFolderPath())
								.getParentFile(), (m.getTitle() + "_" + m.getArtist())
								.toLowerCase(Locale.US));
						// The id is appended and saved after each song, so songs already searched
						// stay recorded even if the scan stops partway.
						searchedIds += String.valueOf(m.getId()) + ",";
						p.saveInitLyricMusicID(searchedIds);
						// A song is counted only when a lyric path was found. clearLyricPath() is
						// then called before the next song.
						if (LrcFileUtil.getLyricPath() != null) {
							count++;
						}
						LrcFileUtil.clearLyricPath();
					}
				}
				long now = System.currentTimeMillis();
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = count;
				// Holds the result until about one second after the start: a search taking 300 ms
				// posts its message with a 700 ms delay.
				if (now - past >= 1000) {
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendMessageDelayed(msg, (1000 - (now - past)));
				}
			}
		}
	};

	/**
	 * Receives every touch before the child views. count adds up the horizontal drag and is
	 * clamped at 0, so only rightward drags move the layout.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			count += (x - mLastX);
			if (count >= 0) {
				ViewHelper.setTranslationX(mainLayout, count);
			} else {
				count = 0;
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Releasing at or under a third of SCREEN_WIDTH slides the layout back over 400 ms.
			// With a 1080 px width, a 300 px drag springs back and a 400 px drag finishes the
			// activity.
			if (count <= (SystemUtil.SCREEN_WIDTH / 3)) {
				ValueAnimator va = ValueAnimator.ofFloat(count, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(400);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Float value = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationX(mainLayout, value);
					}
				});
				va.start();
			} else {
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			// Reset so that the next gesture starts from zero.
			count = 0;
			break;
		}
		// The event is still passed on, so child views such as scanLayout keep receiving their
		// clicks.
		return super.dispatchTouchEvent(event);
	}

}
