/*
 * Shows SponsorAdItem entries as grid cells with a title, a category and an icon loaded from the
 * item's URL. Tapping a cell opens the item's redirect link through an ACTION_VIEW intent. setList
 * replaces the backing list and redraws everything, and getItemCount and getItem treat an unset
 * list as empty or null. Icons that are freshly downloaded rather than served from cache scale in
 * with an overshoot.
 */
package com.welnedor.topfreemusicaudio.music.player.moreapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.welnedor.topfreemusicaudio.music.player.moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {
	private ArrayList<SponsorAdItem>mListItems;
	private Context mContext;
	private String mIconUrl;
	public RecyclerViewAdapter(Context context) {
		mContext = context;
	}

	public void setList(ArrayList<SponsorAdItem> listItems) {
		mListItems = listItems;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, null);
		RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
		return rcv;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolders viewHolder, int position) {
		SponsorAdItem item = getItem(position);

		if (viewHolder != null && item != null) {
			viewHolder.title.setText(item.getTitle());
			viewHolder.category.setText(item.getCategory());
			mIconUrl = item.getIconurl();
			// The default_image_app drawable is shown until the URL loads. The callback then
			// receives the image and whether it came from cache.
			UrlImageViewHelper.setUrlDrawable(viewHolder.image, item.getIconurl(),
					R.drawable.default_image_app, new UrlImageViewCallback() {

						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
							if (!loadedFromCache) {
								// Both axes scale from 0 to 1 around the image's own centre (0.5
								// of its width and height) over 300 ms. The overshoot interpolator
								// briefly passes full size before settling.
								ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
						}
					});

		}

	}

	public SponsorAdItem getItem(int postion) {
		// This returns null instead of throwing when no list has been set. An out-of-range
		// position still throws from ArrayList.get.
		return mListItems != null ? mListItems.get(postion) : null;
	}

	@Override
	public int getItemCount() {
		return mListItems != null ? mListItems.size() : 0;
	}

	/**
	 * The holder is an inner class so its click handler can read the adapter's current list and
	 * context.
	 */
	public class RecyclerViewHolders extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		TextView title;
		ImageView image;
		TextView category;

		public RecyclerViewHolders(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			title = (TextView)itemView.findViewById(R.id.grid_item_title);
			image = (ImageView)itemView.findViewById(R.id.grid_item_image);
			category = (TextView)itemView.findViewById(R.id.grid_item_cateogry);
		}

		@Override
		public void onClick(View view) {

			if (mListItems != null && mListItems.size() > 0) {
				// getPosition gives the holder's position at the time of the click, and that
				// position is used to pick the item from the current list.
				SponsorAdItem item = mListItems.get(getPosition());
				Uri uri = Uri.parse(item.getRedirectLink());
				Intent browse = new Intent(Intent.ACTION_VIEW, uri);
				// Any exception from starting the activity, such as no app being able to handle
				// the link, is printed and otherwise ignored.
				try {
					mContext.startActivity(browse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
