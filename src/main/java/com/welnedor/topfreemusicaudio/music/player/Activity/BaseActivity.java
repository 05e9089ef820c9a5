/*
 * Base class for activities that share a coloured title bar and, on API 19 and above, a status bar
 * strip tinted with the theme colour and sized to the status bar height. Subclasses call init
 * after setting their layout, since it looks views up by id; tapping the title then acts as back,
 * and back finishes with a slide-out animation.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

public class BaseActivity extends Activity {


	protected TextView titleName;
	protected RelativeLayout titleBar;
    public void init(String name){

		if (android.os.Build.VERSION.SDK_INT >= 19){
			SystemUtil.initSystemBar(this);

			ImageView statusBar=(ImageView) findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			// Before MainActivity exists, the strip falls back to color1 instead of selectColor.
			if(MainActivity.instance!=null)
				statusBar.setBackgroundColor(MainActivity.selectColor);
			else
				statusBar.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.color1));
			statusBar. getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		titleName = (TextView) findViewById(R.id.titleName);
		if(name!=null)
			titleName.setText(name);

		titleName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		titleBar.setBackgroundColor(MainActivity.selectColor);
    }

		public void onBackPressed () {
		super.onBackPressed();
		// finish followed by overridePendingTransition(0, ...) makes the exit slide right with no
		// enter animation.
		finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}
}
