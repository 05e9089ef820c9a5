/*
 * Drives a local search screen: text typed into the search field is matched case-insensitively
 * against the titles in CooApplication.allMusicList, and the hits are shown in a result list that
 * replaces the saved search-history list while the field is non-empty. Playing a hit records its
 * title at the top of the history (database and list), copies the hits into the play queue,
 * broadcasts a play action and opens the player after a short delay. A per-row operation popup,
 * opened only after the bottom player bar hides, offers share, delete, rename and add-to-playlist;
 * add-to-playlist closes that popup and opens a second one listing CooApplication.songLists. Those
 * actions all act on the row stored in selectedP by the play or operation callbacks, and the
 * dialogs toggle the dialog's mShowing field by reflection to stay open on invalid input.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.AllMusicAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.HistoryAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.SearchMusicsAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.SongPlayAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.History;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;
import com.welnedor.topfreemusicaudio.music.player.model.HistoryDao;
import com.welnedor.topfreemusicaudio.music.player.model.MusicDao;
import com.welnedor.topfreemusicaudio.music.player.model.SongListDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.AllRecyclerView;
import com.welnedor.topfreemusicaudio.music.player.util.FileUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchLocalFragment extends Fragment implements View.OnClickListener{
	private View rootView,emptyLayout;
	private EditText searchEdit;
	private SearchMusicsAdapter musicAdapter;
	/**
	 * Current search hits, rebuilt by toSearch and indexed by selectedP; the result adapter was
	 * built on this same instance, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Music> tempMusics;
	private RecyclerView historyList;
	private HistoryAdapter historyAdapter;
	/**
	 * Saved search titles, newest first; positions match the history adapter rows, so every
	 * removal here is paired with a database delete and an adapter notify.
	 */
	private LinkedList<History> histories;
	private HistoryDao historyDao;
	private AllRecyclerView resultList;
	/**
	 * Used only to delay opening the player and going back by 50 ms, after the soft keyboard has
	 * been asked to hide.
	 */
	private Handler mHandler = new Handler();
	/**
	 * operateWindow holds the per-song actions; songListsPop lists playlists and is only reached
	 * by dismissing operateWindow.
	 */
	private PopupWindow operateWindow,songListsPop;
	/**
	 * isToShowSongSingle tells operateWindow's dismiss listener to open songListsPop instead of
	 * restoring the screen; isDeleteFile mirrors the delete dialog's checkbox.
	 */
	private boolean isToShowSongSingle,isDeleteFile;
	private SongPlayAdapter songPlayAdapter;
	private RelativeLayout mainLayout;
	private TextView songName;
	
	/**
	 * Any non-empty text, spaces included, runs a live untrimmed search and shows the result list;
	 * clearing the field hides results and the empty placeholder and brings back the history list.
	 */
	TextWatcher mTextWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s!=null&&s.length()>0){
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				toSearch(String.valueOf(s));
			}else{
				if(emptyLayout.getVisibility()==View.VISIBLE){
					emptyLayout.setVisibility(View.GONE);
				}
				resultList.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Search text stashed by onSaveInstanceState and put back by onResume; null means there is
	 * nothing to restore.
	 */
	String saveStr = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates and finds views; every listener that needs these views is attached later
		// in onActivityCreated.
		rootView = inflater.inflate(R.layout.searchlocal_fragment, container,false);
		// From API 19 a spacer view takes the status bar height and the theme colour, so the title
		// bar is not drawn under the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
    		ImageView statusBar = (ImageView)rootView.findViewById(R.id.statusBar);
    		statusBar.setVisibility(View.VISIBLE);
    		statusBar.setBackgroundColor(MainActivity.selectColor);
       		statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		RelativeLayout titleBarLayout = (RelativeLayout)rootView.findViewById(R.id.titleBar);
		titleBarLayout.setBackgroundColor(MainActivity.selectColor);
		mainLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);
		searchEdit = (EditText)rootView.findViewById(R.id.searchEdit);
		historyList = (RecyclerView)rootView.findViewById(R.id.historyList);
		emptyLayout = rootView.findViewById(R.id.emptyLayout);
		resultList = (AllRecyclerView)rootView.findViewById(R.id.resultList);
		rootView.findViewById(R.id.backBtn).setOnClickListener(this);
        return rootView;
     }
	 
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Needs the views found in onCreateView, and must build both adapters before the text
	        // watcher is added below, since the watcher's search fills musicAdapter.
	        historyDao = new HistoryDao(getActivity());
	       
	        //init result search RecyclerView
	        resultList.setHasFixedSize(true);
	        
	        //use a linear layout manager
	        resultList.setItemAnimator(new DefaultItemAnimator());
	        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
	        
	        //init history RecyclerView
	        historyList.setHasFixedSize(true);
	        historyList.setItemAnimator(new DefaultItemAnimator());
	        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
			histories = historyDao.getAllHistory();
			historyAdapter = new HistoryAdapter(histories);

			// Deletes by the row's database id first, then drops the same position from the list
			// and the adapter so the rows stay aligned.
			historyAdapter.setOnDeleteListener(new HistoryAdapter.OnDeleteLisntener() {
				
				@Override
				public void delete(int position) {
					historyDao.deleteHistory(histories.get(position).getId());
					histories.remove(position);
					historyAdapter.notifyItemRemoved(position);
				}
			});
			
			// Setting the text fires mTextWatch, which runs the search; the cursor is then put
			// after the last character.
			historyAdapter.setOnItemClickListener(new SongPlayAdapter.OnItemClickListener() {
				
				@Override
				public void onItemClick(int position) {
					String title = histories.get(position).getSongs();
					searchEdit.setText(title);
					searchEdit.setSelection(title.length());
				}
			});
			historyList.setAdapter(historyAdapter);
			
			tempMusics = new ArrayList<Music>();
	        musicAdapter = new SearchMusicsAdapter(tempMusics);
	        resultList.setAdapter(musicAdapter);
	        
	        // Toggles whether the song is in the first playlist: removes or adds it in the
	        // database, moves that playlist's count by one and shows the matching toast.
	        musicAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
				
				@Override
				public void onFavorite(int position,View parentView) {
					SongListDao songListDao = new SongListDao(getActivity());
					Music m = tempMusics.get(position);
					// Index 0 of CooApplication.songLists is used as the favorites list here and
					// in the playlist popup.
					int playListID = CooApplication.songLists.get(0).getId();
					int icon;
					if(m.isFavorite()){
						icon = R.drawable.home_icon05;
						songListDao.removeMusicFromPlay(m.getId(), playListID);
						tempMusics.get(position).setFavorite(false);
						CooApplication.songLists.get(0).setSongCounts(CooApplication.songLists.get(0).getSongCounts()-1);
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.remove_favorite_suc).replace("$title", tempMusics.get(position).getTitle()), Toast.LENGTH_SHORT).show();
					}else{
						icon = R.drawable.home_icon05_on;
						songListDao.addMusicToPlay(m.getId(), playListID);
						tempMusics.get(position).setFavorite(true);
						CooApplication.songLists.get(0).setSongCounts(CooApplication.songLists.get(0).getSongCounts()+1);
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.add_favorite_suc).replace("$title", tempMusics.get(position).getTitle()), Toast.LENGTH_SHORT).show();
					}
					// The icon is changed directly on the row view passed in rather than through
					// an adapter notify.
					parentView.findViewById(R.id.favoriteIcon).setBackgroundResource(icon);
					// Update playlist adapter favorate state
					((MainActivity)getActivity()).changeSongList(0);
				}
			});
	        
	        // Hides the keyboard and records the row before the popup opens, since share, delete,
	        // rename and add-to-playlist all read selectedP.
	        musicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
				
				@Override
				public void showOperationDialog(View bg,int position) {
					InputMethodManager imm = (InputMethodManager)CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					selectedP = position;
					songName.setText(tempMusics.get(position).getTitle());
					((MainActivity)getActivity()).hidePlayBottom(new MainActivity.OnPlayBottomDismiss() {
					
					@Override
					public void onDismiss() {
						// Dimming and showing the popup run only in hidePlayBottom's callback,
						// after the bottom player bar is gone.
						SystemUtil.setBgAlpha(getActivity(), 0.5f);
						operateWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
					}
				});
				}
			});
	        
	        // Stores the played title in history, loads the hits as the play queue, starts
	        // playback by broadcast and opens the player.
	        musicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {
				
				@Override
				public void onPlay(int position) {
					selectedP = position;
					// Only a positive returned id adds a history row; on any other value the list
					// is left as is and playback still goes ahead.
					int id = historyDao.insertHistory(tempMusics.get(position));
					if(id>0){
						//save it to recyclerView
						String title = tempMusics.get(position).getTitle();
						History history = new History();
						history.setId(id);
						history.setSongs(title);
						histories.add(0, history);
						// Case-insensitive dedupe from index 1 skips the entry just added and
						// removes only the first match; with history [Song A, Rain], playing
						// "rain" gives [rain, Song A, Rain], then index 2 goes, leaving [rain,
						// Song A].
						title = title.toLowerCase();
						//delete the older duplicate from the history list
						for(int i = 1;i<histories.size();i++){
							if(title.equals(histories.get(i).getSongs().toLowerCase())){
								historyDao.deleteHistory(histories.get(i).getId());
								histories.remove(i);
								break;
							}
						}
						historyAdapter.notifyDataSetChanged();
					}
					// A new list is built, so later searches that clear tempMusics leave the
					// running queue untouched.
					CooApplication.musicList = new ArrayList<Music>(tempMusics);
					CooApplication.currentPosition = position;
					getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.PLAY"));
					
					InputMethodManager imm = (InputMethodManager)CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					
					// The 50 ms delay lets the keyboard start hiding before the player opens at
					// the coordinates of the last touch on the result list.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((MainActivity)getActivity()).addPlayMusicActivity(resultList.getClickX(),resultList.getClickY());
						}
					}, 50);
				}
			});
	        // Focus plus a keyboard toggle brings the keyboard up on the search field when the
	        // screen opens.
	        searchEdit.requestFocus();
	        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	        // The IME search key runs a trimmed search; an all-space query therefore hits the
	        // empty-name toast, and returning false keeps the default editor handling.
	        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						toSearch(searchEdit.getText().toString().trim());
					}
					return false;
				}
			});
	        searchEdit.addTextChangedListener(mTextWatch);
	        initPopWindow();
	    }
	 	
	 	/**
	 	 * Builds both popups once per view; each shares the transparent background and animation,
	 	 * and their dismiss listeners chain the operation popup into the playlist popup.
	 	 */
	 	private void initPopWindow() {
			View popView = LayoutInflater.from(getActivity()).inflate(R.layout.search_operation_pop, null);
			popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
			popView.findViewById(R.id.musicShare).setOnClickListener(this);
			popView.findViewById(R.id.musicDelete).setOnClickListener(this);
			popView.findViewById(R.id.editMusic).setOnClickListener(this);
			songName = (TextView)popView.findViewById(R.id.songName);
			// Height is given in density-independent units: 200 times the screen density, so 400
			// px at density 2.0; the playlist popup uses 300 the same way.
			operateWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, (int)(200*SystemUtil.SCREEN_DENSITY));
			operateWindow.setAnimationStyle(R.style.popAnimation);
			operateWindow.setFocusable(true);
			operateWindow.setOutsideTouchable(true);
			// Pairs with setOutsideTouchable; a PopupWindow needs a background drawable for
			// outside taps to dismiss it on older platform versions.
			ColorDrawable cd = new ColorDrawable(0);
			operateWindow.setBackgroundDrawable(cd);
			// When addSongSingle set the flag, the dimmed background and hidden bar are kept and
			// the playlist popup opens; otherwise full alpha and the bottom bar come back.
			operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(isToShowSongSingle){
						songPlayAdapter.notifyDataSetChanged();
						songListsPop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
					}else{
						SystemUtil.setBgAlpha(getActivity(), 1f);
						showMainBottom();
					}
				}
			});
			
			popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
			popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
			RecyclerView songPlays = (RecyclerView)popView.findViewById(R.id.allMusicPlay);
			songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
			
			songPlays.setAdapter(songPlayAdapter);
			songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
			songPlays.setHasFixedSize(true);
			// Adds the selected hit to the tapped playlist; in both branches the popup closes,
			// whose listener resets the flag and restores the screen.
			songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {
				
				@Override
				public void onItemClick(int position) {
					Music m = tempMusics.get(selectedP);
					int songListID = CooApplication.songLists.get(position).getId();
					SongListDao songListDao = new SongListDao(getActivity());
					// A song already in the list gets the same success toast without a second
					// insert or a count change.
					if(songListDao.checkPlayMusicExits(m.getId(), songListID)){
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.add_success), Toast.LENGTH_SHORT).show();
						songListsPop.dismiss();
					}else{
						songListDao.addMusicToPlay(m.getId(), songListID);
						CooApplication.songLists.get(position).setSongCounts(CooApplication.songLists.get(position).getSongCounts()+1);
						// Adding to playlist 0 also marks the hit as a favorite and redraws its
						// row, matching the favorite toggle.
						if(position==0){
							tempMusics.get(selectedP).setFavorite(true);
							musicAdapter.notifyItemChanged(selectedP);
						}
						((MainActivity)getActivity()).changeSongList(position);
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.add_success), Toast.LENGTH_SHORT).show();
						songListsPop.dismiss();
					}
				}
			});
			songListsPop = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, (int)(300*SystemUtil.SCREEN_DENSITY));
			songListsPop.setAnimationStyle(R.style.popAnimation);
			songListsPop.setFocusable(true);
			songListsPop.setOutsideTouchable(true);
			songListsPop.setBackgroundDrawable(cd);
			songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					SystemUtil.setBgAlpha(getActivity(), 1f);
					isToShowSongSingle = false;
					showMainBottom();
				}
			});
		}
	 	
	 	private void showMainBottom(){
			((MainActivity)getActivity()).showPlayBottom();
		}
	 	
	 	/**
	 	 * Rebuilds tempMusics with every title containing the query, ignoring case, so "lo"
	 	 * matches "Hello"; an empty query only toasts and leaves the current hits and visibility
	 	 * unchanged.
	 	 */
	 	private void toSearch(String title) {
			if(title.isEmpty()){
				Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_null), Toast.LENGTH_SHORT).show();
			}else{
				tempMusics.clear();
				String lowerTitle = title.toLowerCase();
				// A null or empty library yields no hits, which shows the empty placeholder.
				if(CooApplication.allMusicList!=null&&CooApplication.allMusicList.size()>0){
					for(Music m:CooApplication.allMusicList){
						if(m.getTitle().toLowerCase().contains(lowerTitle)){
							tempMusics.add(m);
						}
					}
				}
				if(tempMusics.size()<=0){
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					emptyLayout.setVisibility(View.GONE);
				}
				musicAdapter.notifyDataSetChanged();
			}
			
		}
	 	
	 	/**
	 	 * Row chosen by the play or operation callbacks; -1 until one is chosen, and editMusicName
	 	 * does nothing while it is negative.
	 	 */
	 	private int selectedP = -1;
		/**
		 * Opens a rename dialog prefilled with the current title; invalid input keeps the dialog
		 * open via reflectFieldFalse.
		 */
		private void editMusicName() {
			if(selectedP>=0){
				final String oldMusicName = tempMusics.get(selectedP).getTitle().toString();
				final EditText ediText = new EditText(getActivity());
				ediText.setText(oldMusicName);
				ediText.selectAll();
				ediText.setSelection(oldMusicName.length());
				final AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
				editBuilder.setTitle(MainActivity.rs.getString(R.string.new_music_name));
				editBuilder.setMessage("");
				editBuilder.setView(ediText);
				editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						reflectFieldTrue(dialog);
						dialog.dismiss();
					}
				});
				editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						final String newMusicName = ediText.getText().toString().trim();
						// Blank or unchanged names clear mShowing so the dialog stays open for
						// another try after the toast.
						if(newMusicName.isEmpty()){
							reflectFieldFalse(dialog);
							Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_null), Toast.LENGTH_SHORT).show();
						}else if(newMusicName.equals(oldMusicName)){
							reflectFieldFalse(dialog);
							Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_repeat), Toast.LENGTH_SHORT).show();
						}else{
							// mShowing goes back to true before the explicit dismiss, which an
							// earlier invalid attempt may have left false.
							reflectFieldTrue(dialog);
							Music m = tempMusics.get(selectedP);
							MusicDao dao = new MusicDao(getActivity());
							dao.updateMusicTitle(m.getId(), newMusicName);
							//update allsongs and playlist
							tempMusics.get(selectedP).setTitle(newMusicName);
							// The library copy is found through indexOf on the same Music object
							// and renamed too, so later searches see the new title.
							CooApplication.allMusicList.get(CooApplication.allMusicList.indexOf(m)).setTitle(newMusicName);
							((MainActivity)getActivity()).changBottomTitleName(m);
							songName.setText(newMusicName);
							// The visible row is updated straight away as well; findViewByPosition
							// returns null when the row is off screen, and then only the notify
							// applies.
							View itemView = resultList.getLayoutManager().findViewByPosition(selectedP);
							if(itemView!=null){
								((TextView)itemView.findViewById(R.id.songName)).setText(newMusicName);
							}
							musicAdapter.notifyItemChanged(selectedP);
							Toast.makeText(getActivity(), new StringBuilder(MainActivity.rs.getString(R.string.success_update_name)).append(newMusicName), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
				editBuilder.setNegativeButton(MainActivity.rs.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						reflectFieldTrue(dialog);
						InputMethodManager imm = (InputMethodManager)CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});
				editBuilder.show();
				
			}
		}
	 	
	 	/**
	 	 * Looks up mShowing on the dialog's superclass and sets it true; any reflection failure is
	 	 * only printed, so callers carry on either way.
	 	 */
	 	private void reflectFieldTrue(DialogInterface dialog){
			try {
				Field field = dialog.getClass().getSuperclass()
				        .getDeclaredField("mShowing");
				field.setAccessible(true);
				//mShowing == true lets the button click dismiss the dialog
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Counterpart of reflectFieldTrue, called on invalid input before the toast so the dialog
		 * stays up.
		 */
		private void reflectFieldFalse(DialogInterface dialog){
			try {
				Field field = dialog.getClass().getSuperclass()
				        .getDeclaredField("mShowing");
				field.setAccessible(true);
				//mShowing == false makes the automatic dismiss a no-op, keeping the dialog open
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	 	/**
	 	 * Asks for a name and creates an empty playlist through MainActivity; blank or overlong
	 	 * names keep the dialog open.
	 	 */
	 	private void addSongPlay(){
			final EditText ediText = new EditText(getActivity());
			final AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
			editBuilder.setTitle(MainActivity.rs.getString(R.string.new_songlist_name));
			editBuilder.setMessage("");
			editBuilder.setView(ediText);
			editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					reflectFieldTrue(dialog);
					dialog.dismiss();
				}
			});
			editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					String name = ediText.getText().toString().trim();
					if(name.isEmpty()){
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_null), Toast.LENGTH_SHORT).show();
						reflectFieldFalse(dialog);
					}else if(name.length()>=60){
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.name_limit), Toast.LENGTH_SHORT).show();
						reflectFieldFalse(dialog);
					}
					else{
						SongList songList = new SongList();
						songList.setTitle(name);
						songList.setSongCounts(0);
						((MainActivity)getActivity()).addSongPlay(songList);
						// The insert is reported at the last index of CooApplication.songLists,
						// the list this adapter was built on, so the new playlist is expected at
						// its end.
						songPlayAdapter.notifyItemInserted(CooApplication.songLists.size()-1);
						reflectFieldTrue(dialog);
						Toast.makeText(getActivity(), new StringBuilder(MainActivity.rs.getString(R.string.add_success)).append(name), Toast.LENGTH_SHORT).show();
					}
				}
			});
			editBuilder.setNegativeButton(MainActivity.rs.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					reflectFieldTrue(dialog);
					dialog.dismiss();
				}
			});
			editBuilder.show();
		}
	 	
	 	/**
	 	 * Sends the selected title as plain text through the system chooser, substituted for the
	 	 * $music placeholder in the share text.
	 	 */
	 	private void musicShare() {
			Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.rs.getString(R.string.share_music));
            intent.putExtra(Intent.EXTRA_TEXT, MainActivity.rs.getString(R.string.share_content).replace("$music", tempMusics.get(selectedP).getTitle()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            startActivity(Intent.createChooser(intent, MainActivity.rs.getString(R.string.share_music)));
	 	}
	 	
	 	/**
	 	 * Confirms deletion of the selected hit; isDeleteFile is reset for each dialog, so the
	 	 * file is removed only if the checkbox is ticked this time.
	 	 */
	 	private void musicDelete() {
			//The delete music dialog
			isDeleteFile = false;
			CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setChecked(false);
			checkBox.setPadding(10, 10, 10, 10);
			checkBox.setText(MainActivity.rs.getString(R.string.delete_music_file));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					isDeleteFile = isChecked;
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_music));
		    builder.setTitle(MainActivity.rs.getString(R.string.tip));
		    builder.setView(checkBox);
		    builder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	ProDialog.show(getActivity());
		        	Music selectMusic = tempMusics.get(selectedP);
					// Playback of the selected track is stopped before its row is deleted, and
					// only when it is both current and playing.
					if(CooApplication.getCurrentMusic()!=null&&CooApplication.getCurrentMusic().getId() == selectMusic.getId()&&CooApplication.mediaPlayer.isPlaying()){
						getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.STOP"));
					}
					// A positive count from the database delete means success; only then are the
					// file, lists and queue updated.
					if(new MusicDao(getActivity()).deleteMusicByID(selectMusic.getId())>0){
						new SongListDao(getActivity()).getAllSongList();
						MainActivity mainAct = (MainActivity)getActivity();
						if(isDeleteFile){
							new FileUtil().deleteFile(selectMusic.getData());
						}
						tempMusics.remove(selectedP);
						boolean isPlayBottomNeedChange = false;
						// Checked before removeFromQueue, which can change what getCurrentMusic
						// returns.
						if(CooApplication.getCurrentMusic()!=null&&CooApplication.getCurrentMusic().getId() == selectMusic.getId()){
							isPlayBottomNeedChange = true;
						}
						CooApplication.removeFromQueue(selectMusic);
						CooApplication.allMusicList.remove(selectMusic);
						// A position past the shrunken queue wraps to 0; with a queue of 3 and
						// position 3 it becomes 0.
						if(CooApplication.currentPosition>=CooApplication.musicList.size()){
							CooApplication.currentPosition = 0;
						}
						// An empty queue after the delete is announced by broadcast.
						if(CooApplication.musicList.size()<=0){
							getActivity().sendBroadcast(new Intent("paceapps.mediaPlayer.pure.action.NO_MUSIC"));
						}
						musicAdapter.notifyItemRemoved(selectedP);
						mainAct.changeSongList(-1);
						mainAct.updateMusicCount();
						// Keeps selectedP inside the shortened result list; deleting the last of 5
						// rows, index 4, resets it to 0.
						if(selectedP>=tempMusics.size()){
							selectedP = 0;
						}
						if(isPlayBottomNeedChange){
							mainAct.changMusic(CooApplication.getCurrentMusic());
						}
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
						ProDialog.dismiss();
						operateWindow.dismiss();
					}else{
						Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
						ProDialog.dismiss();
					}
		        }
		     });
		    builder.setNegativeButton(MainActivity.rs.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		    builder.create().show();	        
}
	 
	 
	/**
	 * Single click handler for the back button and for both popups' buttons.
	 */
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.musicDelete:
			musicDelete();
			break;
			
		case R.id.editMusic:
			editMusicName();
			break;
			
		case R.id.addSongSingle:
			// Only sets the flag and dismisses; the dismiss listener then opens the playlist
			// popup.
			isToShowSongSingle = true;
			operateWindow.dismiss();
			break;
			
		case R.id.musicShare:
			musicShare();
			break;
			
		case R.id.addSongPlay:
			addSongPlay();
			break;

		case R.id.backBtn:
			InputMethodManager imm = (InputMethodManager)CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			// Going back waits 50 ms after the keyboard hide request.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((MainActivity)getActivity()).onBack();
				}
			}, 50);
			break;
		default:
			break;
		}
	}
	 
	 /**
	  * The text is cleared after being stashed, which through mTextWatch switches the screen back
	  * to the history list.
	  */
	 @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveStr = searchEdit.getText().toString();
		searchEdit.setText("");
	}
	 
	 /**
	  * Restoring the text refires mTextWatch and so reruns the search.
	  */
	 @Override
	public void onResume() {
		super.onResume();
		if(saveStr != null){
			searchEdit.setText(saveStr);
		}
	}
	 
	/**
	 * Hides the no-result placeholder and the keyboard while the screen is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(emptyLayout.getVisibility()==View.VISIBLE){
			emptyLayout.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager)CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	/**
	 * Releases the history and result lists; later callbacks that read them would find null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveStr = null;
		if(histories!=null){
			histories.clear();
			histories = null;
		}
		if(tempMusics!=null){
			// The list is emptied only when it is not the same object as the play queue, so a
			// queue sharing it would keep its songs.
			if(CooApplication.musicList!=tempMusics){
				tempMusics.clear();
			}
			tempMusics = null;
		}
	}
	 
}
