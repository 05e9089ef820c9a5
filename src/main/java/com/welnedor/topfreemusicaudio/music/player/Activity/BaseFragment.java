/*
 * Base fragment that inflates the layout id given to its constructor and, on API 19 and above,
 * tints the title bar and status bar strip with MainActivity.selectColor. Tapping the title calls
 * MainActivity.onBack, so the hosting activity must be a MainActivity.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

public class BaseFragment extends Fragment {

	protected TextView titleName;
	private String name;
	private int resID;

	/**
	 * Title and layout are passed as constructor arguments; the ValidFragment lint warning is
	 * suppressed for this non-default constructor.
	 */
	@SuppressLint("ValidFragment")
	public BaseFragment(String titleName, int resID){
		super();
		this.name = titleName;
		this.resID = resID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(resID, container,false);
		// Every layout passed in must contain statusBar, titleBar and titleName, because they are
		// looked up and used without null checks.
		if (android.os.Build.VERSION.SDK_INT >= 19){
			ImageView statusBar=(ImageView) v.findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.setBackgroundColor(MainActivity.selectColor);
			statusBar. getLayoutParams().height = SystemUtil.statusBarHeight;
		}
        RelativeLayout titleLayout=(RelativeLayout) v.findViewById(R.id.titleBar);
        titleLayout.setBackgroundColor(MainActivity.selectColor);
		titleName = (TextView) v.findViewById(R.id.titleName);
		// A null or empty name keeps the layout's own title text.
		if(name!=null && !name.isEmpty())
			titleName.setText(name);
		titleName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).onBack();
			}
		});
		return v;
	}
}
