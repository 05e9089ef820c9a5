/*
 * Shows the device's albums as an alphabetically sectioned list with a letter sidebar, a pinned
 * header and a sliding search bar. onActivityCreated wires the adapter and starts MyAsync, which
 * reads albums from the media store on a background thread, builds the section letters with their
 * start positions, and hands the list to the adapter in onPostExecute. Two fields carry the lists:
 * albums is the full load and tempAlbums is what is currently shown, either albums itself or the
 * filtered resultAlbums, and both item clicks and sidebar jumps index into tempAlbums. A progress
 * dialog stays up until both the load and a 500 ms delay have finished.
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
import com.welnedor.topfreemusicaudio.music.player.adapter.AllAlbumsAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.EqListAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Album;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.music.view.FastFindContactView;
import com.welnedor.topfreemusicaudio.music.player.music.view.HeadListView;
import com.welnedor.topfreemusicaudio.music.player.util.ProDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AllbumsFragment extends BaseFragment implements View.OnClickListener {

	private HeadListView albumsList;
    private View emptyLayout;
	private FastFindContactView fastFindView;
	private TextView letter;
	private AllAlbumsAdapter allAlbumsAdapter;
	private List<Album> albums,tempAlbums, resultAlbums;
    private RelativeLayout searchLayout;
    private ImageView searchButton;
    private EditText searchEdit;
    private TextView searchCancel;

    public static AllbumsFragment getInstance() {
        return new AllbumsFragment();
    }
    /**
     * The title is read from MainActivity.rs when the fragment is constructed, so that resource
     * holder must already be set by then.
     */
    public AllbumsFragment() {
        super(MainActivity.rs.getString(R.string.all_album), R.layout.albums_fragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
			if (v == null)
				v = inflater.inflate(R.layout.albums_fragment, container, false);
        albumsList = (HeadListView) v.findViewById(R.id.albumsList);
        albumsList.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.pinheadview, albumsList, false));
        emptyLayout = v.findViewById(R.id.emptyLayout);
        fastFindView = (FastFindContactView) v.findViewById(R.id.fastFindView);
        letter =  (TextView) v.findViewById(R.id.letter);
        letter.setTextColor(MainActivity.selectColor);
        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
        searchButton = (ImageView) v.findViewById(R.id.searchButton);
        titleName = (TextView) v.findViewById(R.id.titleName);
        searchCancel = (TextView) v.findViewById(R.id.searchCancel);
        searchEdit = (EditText) v.findViewById(R.id.searchEdit);
        searchButton.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        return v;
    }
    /**
     * sections holds each sort key in list order and mPositions, at the same index, the position
     * of the first album with that key; for example, names Abba, Alpha, Beat give sections [A, B]
     * and positions [0, 2].
     */
    private List<String> sections;
    private List<Integer> mPositions;
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Synchronized wrappers, because MyAsync appends to these lists on a background thread
        // while the adapter holds the same list objects.
        sections=Collections.synchronizedList(new ArrayList<String>());
        mPositions=Collections.synchronizedList(new ArrayList<Integer>());
        // tempAlbums is still null at this point because MyAsync has not run yet; the loaded list
        // reaches the adapter through notifyData in onPostExecute.
        allAlbumsAdapter=new AllAlbumsAdapter(getActivity(), tempAlbums,sections, mPositions);
        allAlbumsAdapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {
            public void onItemClick(int position) {
                ProDialog.show(getActivity());
                List<Music> musics=new ArrayList<>();
                // position indexes tempAlbums, so while a search is active the click maps to the
                // filtered list rather than the full one.
                int albumId=tempAlbums.get(position).getId();
                // Tracks are matched by album id against the app-wide allMusicList; if that list
                // is null, the album opens with an empty song list.
                if(CooApplication.allMusicList!=null)
                    for(Music music: CooApplication.allMusicList)
                    {
                        if(albumId==music.getAlbumId())
                            musics.add(music);
                    }
                ProDialog.dismiss();

                // The album art path is looked up separately by album id and stays null when no
                // cursor or no row comes back.
                Cursor cursor=getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,new String []{MediaStore.Audio.Albums.ALBUM_ART},MediaStore.Audio.Albums._ID + "=?" ,
                        new String[] { String.valueOf(tempAlbums.get(position).getId())},null);
                String albumArt=null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                    cursor.close();
                }
                ((MainActivity)getActivity()).addAllMusicFragment(tempAlbums.get(position).getName(),
                        musics,albumArt,-1);
            }
        });
        albumsList.setAdapter(allAlbumsAdapter);
        albumsList.setOnScrollListener(allAlbumsAdapter);
        // The dialog closes only when both isTimeEnd and isDataEnd are true, so whichever of the
        // 500 ms timer and MyAsync finishes last dismisses it, and the dialog stays up for at
        // least half a second even on a fast load.
        ProDialog.show(getActivity());
        mHandler.postDelayed(new Runnable() {
			public void run() {
                isTimeEnd = true;
                if (isTimeEnd && isDataEnd) {
                    ProDialog.dismiss();
                }
            }
        }, 500);
        new MyAsync().execute();
        fastFindView.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {
			@Override
	        public void onLetterDismiss() {
	            letter.setVisibility(View.GONE);
	        }
			@Override
	        public void onLetterChanged(String sl) {
	           if (letter.getVisibility() == View.GONE) {
	        	   letter.setVisibility(View.VISIBLE);
	           }
	           letter.setText(sl);
	           int position = allAlbumsAdapter.getSectionForLetter(sl);
	           // The range check against tempAlbums skips the jump when the adapter returns a
	           // negative index or one past the shown list.
	           if (position >= 0 && position < tempAlbums.size())
	        	   albumsList.setSelection(position);
	        }
		});
        // resultAlbums must exist before the watcher is attached, because the first text change
        // calls toSearch, which clears it.
        resultAlbums=new ArrayList<>();
        searchEdit.addTextChangedListener(mTextWatcher);
    }
    boolean isTimeEnd, isDataEnd;
    private Handler mHandler = new Handler();

    private class MyAsync extends AsyncTask<Void,Integer,Void> {

    	/**
    	 * Builds one Album per grouped media-store row, in ascending album-name order, and opens a
    	 * new section whenever the sort key differs from the previous row's key.
    	 */
    	protected Void doInBackground(Void... v) {
            List<Album> albums=null;
            // The selection closes the provider's WHERE clause early to append a GROUP BY per album
            Cursor cursor = CooApplication.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,"count(*)"},
                    " duration > 30000 ) group by ( " + MediaStore.Audio.Media.ALBUM_ID + " ", null,
                    MediaStore.Audio.Media.ALBUM + " asc");
            if (cursor != null) {
                String lastCh = "";
                albums = new ArrayList<>();
                int i = 0;
                while (cursor.moveToNext()) {
                    Album album = new Album();
                    album.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    album.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    // count(*) is read by that literal column name and gives the album's track
                    // count among tracks longer than 30000 ms, because the duration condition
                    // filters rows before grouping.
                    album.setNum(cursor.getInt(cursor.getColumnIndex("count(*)")));
                    String name = album.getName();
                    // An empty name falls into the '#' group.
                    if (name.length() >= 1) {
                        char ch = name.charAt(0);
                        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
                            album.setSortLetters(String.valueOf(ch).toUpperCase(Locale.US));
                        else if ((ch >= '0' && ch <= 'I'))
                            album.setSortLetters("*");
                        else
                            album.setSortLetters("#");
                    } else {
                        album.setSortLetters("#");
                    }
                    // The first row always opens a section; later rows open one only when the key
                    // changes, so a key that reappears after a different one gets a second section
                    // entry.
                    if (i == 0) {
                        sections.add(album.getSortLetters());
                        mPositions.add(i);
                    } else {
                        if (!album.getSortLetters().equals(lastCh)) {
                            sections.add(album.getSortLetters());
                            mPositions.add(i);
                        }
                    }
                    lastCh = album.getSortLetters();
                    albums.add(album);
                    i++;
                }
                cursor.close();
            }
            // After loading, albums and tempAlbums are the same list object; a null cursor leaves
            // both null, which onPostExecute treats as empty.
            AllbumsFragment.this.albums= albums;
            tempAlbums=albums;
            return null;
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // When the result is null or empty, the empty layout is shown and the letter sidebar
            // hidden; the adapter is left untouched.
            if (tempAlbums == null || tempAlbums.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                fastFindView.setVisibility(View.GONE);
            } else {
                allAlbumsAdapter.notifyData(tempAlbums);
            }
            isDataEnd = true;
            if (isTimeEnd && isDataEnd) {
                ProDialog.dismiss();
            }
        }
    }

    /**
     * Case-insensitive substring filter under Locale.US over the full albums list, doing nothing
     * until MyAsync has loaded albums; empty or null text restores the full list. For example,
     * text "Ro" keeps both "Rock Hits" and "Euro Pop".
     */
    private void toSearch(String text){
        if(albums==null) return;
        // resultAlbums is reused between calls, so clearing it also empties tempAlbums when the
        // previous call left tempAlbums pointing at it.
        resultAlbums.clear();
        if(text!=null && text.length()>0){
            text=text.toLowerCase(Locale.US);
            for(Album album:albums)
            {
                if(album.getName().toLowerCase(Locale.US).contains(text))
                    resultAlbums.add(album);
            }
            tempAlbums=resultAlbums;
        }
        else
            tempAlbums=albums;
        allAlbumsAdapter.setData(tempAlbums);
        allAlbumsAdapter.notifyDataSetChanged();
    }
    private void showSearchLayout(){
        // Search opens only when the albums are loaded and non-empty; otherwise a toast is shown
        // instead.
        if(albums!=null && albums.size()>0) {
            titleName.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            final float x = searchButton.getX();
            // Slides the search bar from the search button's x position to 0 over 400 ms, so the
            // bar appears to grow out of the button.
            ValueAnimator anim = ValueAnimator.ofFloat(x, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float val = (float) animator.getAnimatedValue();
                    ViewHelper.setTranslationX(searchLayout, val);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    InputMethodManager inputMethodManager=(InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is toggled only after the slide finishes, by which time focus
                    // has already been requested below.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.setDuration(400);
            anim.start();
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
        }
        else {
            Toast.makeText(getActivity(),R.string.no_album,Toast.LENGTH_SHORT).show();
        }
    }
    private void hideSearchLayout(){
        final float x= searchButton.getX();
        // Reverse slide from 0 back to the button's x; the title reappears once the bar passes
        // halfway, for example past 300 when x is 600.
        ValueAnimator anim=ValueAnimator.ofFloat(0,x);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float val = (float) animator.getAnimatedValue();
                ViewHelper.setTranslationX(searchLayout, val);
                if(val>x/2 && titleName.getVisibility()==View.GONE)
                    titleName.setVisibility(View.VISIBLE);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The button and the bar swap visibility only at the end, so the bar stays visible
                // for the whole slide.
                searchButton.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(400);
        anim.start();
        // Clearing the text fires onTextChanged, which calls toSearch with empty text; the
        // following lines also reset the list directly.
        searchEdit.setText("");
        tempAlbums=albums;
        resultAlbums.clear();
        allAlbumsAdapter.setData(tempAlbums);
        allAlbumsAdapter.notifyDataSetChanged();
    }

    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Filters on every keystroke using the full current text.
            toSearch(String.valueOf(charSequence));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                showSearchLayout();
                break;
            case R.id.searchCancel:
                hideSearchLayout();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager inputMethodManager=(InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when the fragment stops, so it does not stay open over whatever
        // screen comes next.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // albums and tempAlbums can be the same list, so the first clear may already have emptied
        // the second.
        if(albums!=null) {
            albums.clear();
            albums=null;
        }
        if(tempAlbums!=null) {
            tempAlbums.clear();
            tempAlbums=null;
        }
        if(resultAlbums!=null) {
            resultAlbums.clear();
            resultAlbums=null;
        }
    }
}
