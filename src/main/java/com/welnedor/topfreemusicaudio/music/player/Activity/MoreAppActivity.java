/*
 * Shows a grid of sponsor items in a RecyclerView, or a "no app found" text when there are none.
 * onCreate binds the views in init and then starts a background AsyncTask. Its doInBackground
 * fills mSponsorAdItemsList through AdsSpotManager, and onPostExecute on the UI thread calls
 * populateGridImage, which decides which of the two views is visible. The task handle is kept so
 * that a restart or onDestroy can cancel it, and both back paths finish the activity with a
 * slide-out animation.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.AppConstants;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.moreapp.adapter.RecyclerViewAdapter;
import com.welnedor.topfreemusicaudio.music.player.moreapp.manager.AdsSpotManager;
import com.welnedor.topfreemusicaudio.music.player.moreapp.model.SponsorAdItem;
import com.welnedor.topfreemusicaudio.music.player.visualizer.util.Logging;

import java.util.ArrayList;

public class MoreAppActivity extends Activity {

	private Context mContext;
	private GridLayoutManager mGridLayoutManager;
	private RecyclerView mGridRecyclerView;
	private RecyclerViewAdapter mGridRecyclerViewAdapter;
	/**
	 * Written by the background task and read on the UI thread in populateGridImage; it is null
	 * until a fetch has returned a list.
	 */
	private ArrayList<SponsorAdItem> mSponsorAdItemsList;
	private FetchCustomAdsTask mFetchCustomAdsTask;
	private TextView no_app_found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		mContext = this;

		// init must run first, because populateGridImage uses the views and the layout manager it
		// assigns.
		init();
		loadGridAds();
	}

@SuppressWarnings("deprecation")
public void init() {
		no_app_found = (TextView) findViewById(R.id.no_app_found);
		mGridLayoutManager = new GridLayoutManager(mContext, AppConstants.GRID_COUNT);
		mGridRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	private void loadGridAds() {
		startFetchAdsLoadTask();
	}

	/**
	 * Any earlier task is cancelled and dropped before a new one starts, so only the newest task
	 * is referenced.
	 */
	private void startFetchAdsLoadTask() {
		if (mFetchCustomAdsTask != null) {
			mFetchCustomAdsTask.cancel(true);
			mFetchCustomAdsTask = null;
		}

		mFetchCustomAdsTask = new FetchCustomAdsTask();
		mFetchCustomAdsTask.execute();

	}

	/**
	 * doInBackground returns false only when getSponsorAdsList throws. onPostExecute ignores that
	 * result and repopulates the grid either way.
	 */
	public class FetchCustomAdsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				mSponsorAdItemsList = AdsSpotManager.getSponsorAdsList(mContext);
			} catch (Exception e) {
				e.printStackTrace();
				Logging.d("FetchCustomAdsTask er->" + e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mContext != null) {
				super.onPostExecute(result);
				populateGridImage();
			}
		}
	}

	private void populateGridImage() {
		// A null or empty list, for example after a failed fetch, shows the message and hides the
		// grid.
		if (mSponsorAdItemsList != null && mSponsorAdItemsList.size() > 0) {
			mGridRecyclerView.setHasFixedSize(true);
			mGridRecyclerView.setLayoutManager(mGridLayoutManager);
			// The adapter is created once and reused; each call only hands it the current list.
			if (mGridRecyclerViewAdapter == null) {
				mGridRecyclerViewAdapter = new RecyclerViewAdapter(mContext);
			}
			mGridRecyclerViewAdapter.setList(mSponsorAdItemsList);
			mGridRecyclerView.setAdapter(mGridRecyclerViewAdapter);

			mGridRecyclerView.setNestedScrollingEnabled(false);
			mGridRecyclerView.setFocusable(false);
			mGridRecyclerView.setVisibility(View.VISIBLE);
			no_app_found.setVisibility(View.GONE);
		} else {
			no_app_found.setVisibility(View.VISIBLE);
			mGridRecyclerView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this keeps
		// populateGridImage off the views of a destroyed activity.
		if (mFetchCustomAdsTask != null)
			mFetchCustomAdsTask.cancel(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

}
