/*
 * Shows the settings screen. The activity adds a status-bar spacer above the content on newer
 * devices and loads SettingFragment, which binds the preferences from setting_preference to the
 * "preferences_settings" file. A rightward swipe past a third of the screen width, or the back
 * key, finishes the activity with a slide-out animation, while shorter swipes spring back over 400
 * ms.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

public class SettingActivity extends BaseActivity{

	private float count;
	private float mLastX;
	private LinearLayout mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		super.init(getResources().getString(R.string.settings));
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		SystemUtil.initSystemBar(this);
        //Lollipop and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            // The spacer is sized to the status bar height so the page content starts below it.
            lp.height = SystemUtil.statusBarHeight;
        }
		// replace rather than add, so R.id.setContent holds a single fragment.
		getFragmentManager().beginTransaction().replace(R.id.setContent, new SettingFragment()).commit();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = x;
			break;
			case MotionEvent.ACTION_UP:
				// With a 1080 px width the cut-off is 360 px, so a 400 px drag closes the page and
				// a 300 px drag springs back.
				if(count <= SystemUtil.SCREEN_WIDTH / 3){
					ValueAnimator va = ValueAnimator.ofFloat(count,0);
					va.setInterpolator(new DecelerateInterpolator());
					va.setDuration(400);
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
		return super.dispatchTouchEvent( ev );
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing explicitly here lets the slide-out animation be set right after the default
		// back handling.
		finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}
	
	public static class SettingFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The file name must be set before addPreferencesFromResource, so that the preferences
			// read and write that file instead of the default one.
			getPreferenceManager().setSharedPreferencesName("preferences_settings");
			addPreferencesFromResource(R.xml.setting_preference);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// PreferenceFragment binds its preferences to a ListView with id android:id/list, so
			// this layout must provide one.
			return inflater.inflate(R.layout.setting_fragment, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
	}

}
