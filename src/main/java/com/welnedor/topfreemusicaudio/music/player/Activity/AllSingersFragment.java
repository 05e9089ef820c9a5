/*
 * Lists every artist in the device's external media library, grouped by first letter, with a
 * letter index for quick jumps and a text filter. A background task queries the media store,
 * builds Artist entries and fills the shared section and position lists, then hands the full list
 * to the adapter. The fields artists, tempArtist and resultArtist hold the full list, the list on
 * screen and the filtered list. The progress dialog closes once both the load and a 500 ms delay
 * have finished. Tapping an artist collects that artist's tracks and album art and opens them
 * through MainActivity.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.AllSingersAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.EqListAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Artist;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.music.view.FastFindContactView;
import com.welnedor.topfreemusicaudio.music.player.music.view.HeadListView;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AllSingersFragment extends BaseFragment implements View.OnClickListener{
	private TextView letter;
    private HeadListView allSingersList;
    private View emptyLayout;
    private List<Artist> artists = null;
    private FastFindContactView fastFindView;
    private AllSingersAdapter allSingersAdapter;
    private Handler mHandler=new Handler();
    /**
     * Each flag is set once, by the 500 ms runnable and by onPostExecute; whichever finishes
     * second dismisses the dialog.
     */
    boolean isDataEnd,isTimeEnd;
    private TextView searchCancel;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private ImageView searchButton;
    private static String all_artist;
    private List<Artist> resultArtist = null;
    private Context mContext;
    private List<String> sections;
	private List<Integer> mPositions;
	/**
	 * The list the adapter currently shows: null before loading, then either artists or
	 * resultArtist, so it aliases one of them.
	 */
	private List<Artist> tempArtist = null;

    public AllSingersFragment() {
        super(all_artist, R.layout.allsingers_fragment);

    }

    public static AllSingersFragment getInstance() {
        return new AllSingersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may already supply the view; it is inflated here only when it returns
        // null.
        View v=super.onCreateView(inflater, container, savedInstanceState);
        if (v==null){
            v = inflater.inflate(R.layout.allsingers_fragment, container, false);
        }
        mContext=getActivity();
        allSingersList=(HeadListView) v.findViewById(R.id.allSingersList);
        allSingersList.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.pinheadview, allSingersList, false));
        emptyLayout=v.findViewById(R.id.emptyLayout);
        fastFindView = (FastFindContactView) v.findViewById(R.id.fastFindView);
        letter = (TextView) v.findViewById(R.id.letter);
        letter.setTextColor(MainActivity.selectColor);
        
        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
		searchButton = (ImageView) v.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		titleName = (TextView) v.findViewById(R.id.titleName);
		searchCancel = (TextView) v.findViewById(R.id.searchCancel);
		searchCancel.setOnClickListener(this);
		searchEdit = (EditText) v.findViewById(R.id.searchEdit);
		// Assigned only after the constructor has already read this static field, so it holds the
		// text from any earlier onCreateView.
		all_artist=mContext.getString(R.string.all_artist);

        return v;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		ProDialog.show(getActivity());
		// Synchronized because the background task appends to both lists while the adapter reads
		// them on the UI thread.
		sections = Collections.synchronizedList(new ArrayList<String>());
		mPositions = Collections.synchronizedList(new ArrayList<Integer>());
        // tempArtist is still null here; onPostExecute supplies the data through notifyData.
        allSingersAdapter=new AllSingersAdapter(getActivity(),tempArtist,sections,mPositions);
        allSingersAdapter.setOnItemClick(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ProDialog.show(getActivity());
                // position indexes tempArtist, so during a search it refers to the filtered list
                // rather than the full one.
                String aName = tempArtist.get(position).getName().toString();
                List<Music> musicList=new ArrayList<Music>();
                if (CooApplication.allMusicList!=null){
                    // Exact, case-sensitive name match against the app-wide track list; a null
                    // list yields an empty musicList.
                    for (Music m:CooApplication.allMusicList){
                        if (aName.equals(m.getArtist())){
                            musicList.add(m);
                        }
                    }
                }
                ProDialog.dismiss();
                String album_art=null;
                // Looks up album art for the artist's id and keeps only the first row's path;
                // album_art stays null when nothing matches.
                Cursor cursor =getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART },
                        "artist_id=? and (album_art != '' or album_art != null )", new String[]{ String.valueOf(tempArtist.get(position).getId())},null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        album_art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                    //Close the cursor
                    cursor.close();
                }
                ((MainActivity)getActivity()).addAllMusicFragment(tempArtist.get(position).getName(),musicList,album_art,-1);
            }
        });
        allSingersList.setAdapter(allSingersAdapter);
        allSingersList.setOnScrollListener(allSingersAdapter);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimeEnd=true;
                // Clears the dialog only if the loading task has already finished; otherwise
                // onPostExecute does it.
                if (isTimeEnd && isDataEnd)
                    ProDialog.dismiss();
            }
        },500);

        new MyAsync().execute();
        fastFindView.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {

            @Override
            public void onLetterChanged(String s) {
            	if(letter.getVisibility()==View.GONE)
            		letter.setVisibility(View.VISIBLE);
                letter.setText(s);
                // The adapter maps the letter to a list position; the jump is made only when that
                // value is a valid index into the shown list, so a letter with no artists leaves
                // the scroll unchanged.
                int section=allSingersAdapter.getSectionForLetter(s);
                if (section>=0 && section<tempArtist.size()) {
                	allSingersList.setSelection(section);
				}
            }

            @Override
            public void onLetterDismiss() {
            	letter.setVisibility(View.GONE);
            }
            
        });
        
        resultArtist=new ArrayList<Artist>();
        searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke; clearing the field restores the full list.
				toSearch(String.valueOf(s));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
     }
	
	/**
	 * Case-insensitive substring match using Locale.US, e.g. "ad" keeps "Adele" and "Bad Company".
	 * Does nothing until the artists are loaded.
	 */
	private void toSearch(String title){
		if (artists!=null) {
			// resultArtist is reused, so the adapter receives the same list instance on every
			// non-empty search.
			resultArtist.clear();
			if(title!=null && title.length()>0){
				String nameLowerCase=title.toLowerCase(Locale.US);
				for (Artist m:artists) {
					if (m.getName().toLowerCase(Locale.US).contains(nameLowerCase)) {
						resultArtist.add(m);
					}
				}
				tempArtist=resultArtist;
			}else{
				tempArtist=artists;
			}
			allSingersAdapter.setData(tempArtist);
			allSingersAdapter.notifyDataSetChanged();
		}
	}
	
	private void showSearchLayout(){
		// Opening search is refused with a toast when there is nothing to search.
		if (null == artists || artists.size() <= 0) {
			Toast.makeText(getActivity(), R.string.no_artist, Toast.LENGTH_SHORT).show();
		}else{			
			titleName.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			float x = searchButton.getX();
			// Slides the search bar from the search button's x position to 0 over 400 ms, then
			// toggles the soft keyboard once it is in place.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(x, 0);  
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			@Override  
				public void onAnimationUpdate(ValueAnimator animator) {  
					ViewHelper.setTranslationX(searchLayout, (Float) animator.getAnimatedValue());
				}  
			});  
			valueAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			valueAnimator.setDuration(400);
			valueAnimator.start();
			// Focus is requested right away, before the slide finishes, so typing goes to the
			// field.
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
		}
	}
	
	private void hideSearchLayout(){
		final float x = searchButton.getX();
		// Reverse slide from 0 back to the button's x; the title reappears once the bar has passed
		// the halfway point, e.g. past 150 when x is 300.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, x);  
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
		@Override  
			public void onAnimationUpdate(ValueAnimator animator) {
				float value = (Float) animator.getAnimatedValue();
				ViewHelper.setTranslationX(searchLayout, value);  
				if (value > x / 2 && titleName.getVisibility() == View.GONE) {
					titleName.setVisibility(View.VISIBLE);
				}
			}  
		});  
		valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The button and search bar swap visibility only at the end, so the bar stays
				// visible while it slides out.
				searchButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		valueAnimator.setDuration(400);
		valueAnimator.start();
		// Clearing the text also fires onTextChanged, which restores the full list; the lines
		// below do the same directly.
		searchEdit.setText("");
		tempArtist = artists;
		resultArtist.clear();
		allSingersAdapter.setData(artists);
		allSingersAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard when the fragment stops, in case search was still open.
	    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// tempArtist may be the same list as artists or resultArtist, so a later clear can act on
		// a list that is already empty.
		if(null!=artists){
			artists.clear();
			artists = null;
		}
		if(null!=tempArtist){
			tempArtist.clear();
			tempArtist = null;
		}
		if(null!=resultArtist){
			resultArtist.clear();
			resultArtist = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchButton:
			showSearchLayout();
			break;
		case R.id.searchCancel:
			hideSearchLayout();
			break;
		default:
			break;
		}
    }


	private class MyAsync extends AsyncTask<Void, Integer, List<Artist>> {

        @Override
        protected List<Artist> doInBackground(Void... params) {
            // The selection closes the provider's WHERE parenthesis and appends a GROUP BY, so
            // each row is one artist and count(*) is that artist's number of tracks longer than
            // 30000 ms. Rows come sorted by artist name.
            Cursor cursor = CooApplication.context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "artist_id", "artist", "count(*)" }, " duration > 30000 ) group by ( artist ", null,
                    "artist asc");
            List<Artist> artists = null;
            if (cursor != null) {
                artists = new ArrayList<Artist>();
				String lastCh = "";
				int i = 0;
                while (cursor.moveToNext()) {
                    Artist artist = new Artist();
                    artist.setId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                    artist.setName(cursor.getString(cursor.getColumnIndex("artist")));
                    artist.setNum(cursor.getInt(cursor.getColumnIndex("count(*)")));

					String name = artist.getName();
					// Latin letters give their uppercase letter; characters from '0' to 'I' that
					// are not letters, which includes the digits, give "*"; anything else and
					// empty names give "#".
					if (name.length() >= 1) {

						char ch = name.charAt(0);
						if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z')){
							artist.setSortLetters(String.valueOf(ch)
									.toUpperCase(Locale.US));
						}else if('0' <= ch && ch <='I'){
							artist.setSortLetters("*");
						} else {
							artist.setSortLetters("#");
						}
					} else {
						artist.setSortLetters("#");
					}

					// A new section starts at the first row and wherever the sort letter differs
					// from the previous row's. For example, "Abba", "Air", "Blur" give sections
					// [A, B] and positions [0, 2].
					if (i == 0) {
						sections.add(artist.getSortLetters());
						mPositions.add(i);
					} else {
						if (!artist.getSortLetters().equals(lastCh)) {
							sections.add(artist.getSortLetters());
							mPositions.add(i);
						}
					}
					lastCh = artist.getSortLetters();
					i++;
                    // i counts the rows added so far, so each recorded position is the index of
                    // that artist in the list.
                    artists.add(artist);
                }
                //Close the cursor
                cursor.close();
            }
            return artists;
        }

        @Override
        protected void onPostExecute(List<Artist> artists) {
            super.onPostExecute(artists);
            // An empty or failed query shows the empty layout and hides the letter bar instead of
            // filling the adapter.
            if (artists != null && artists.size() > 0) {
            	AllSingersFragment.this.artists=artists;
            	tempArtist = artists;
                allSingersAdapter.notifyData(tempArtist);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                fastFindView.setVisibility(View.GONE);
            }
            // Marks loading as done and closes the dialog if the 500 ms delay has already passed.
            isDataEnd=true;
            if (isTimeEnd && isDataEnd) {
            	ProDialog.dismiss();
            }
        }
    }
}
