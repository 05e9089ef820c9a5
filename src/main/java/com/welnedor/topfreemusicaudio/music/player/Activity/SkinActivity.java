/*
 * Provides a theme-colour picker screen with a live preview of the main screen. A three-column
 * grid of swatches from the colors array repaints preview bars, tinted icons and the real title
 * and status bars through changeColor. The starting swatch comes from the index saved in
 * MusicPreference. The index the adapter reports is written back only when the user leaves through
 * onBackPressed. A rightward drag anywhere slides the preview layout: releasing past one third of
 * the screen width leaves the screen, otherwise the layout animates back.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.ColorPaneAdapter;
import com.welnedor.topfreemusicaudio.music.player.adapter.EqListAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.music.view.CmRecycleView;
import com.welnedor.topfreemusicaudio.music.player.music.view.MelodyView;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SkinActivity extends BaseActivity {


    /**
     * Recycler view holding the swatch grid; its isDisallowParentTouch flag also switches off the
     * swipe handling in dispatchTouchEvent.
     */
    private CmRecycleView colorPaneLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout colorStatusBar;
    private RelativeLayout colorTitleBar;
    private ImageView musicIcon;
    private ImageView playAllMusic;
    private ImageView addPlay;
    private RelativeLayout mainPlayBottom;
    private TextView colorTime;
    private TextView songName;
    private TextView artistName;
    private ImageView songIcon1;
    private MelodyView melodyView;
    /**
     * Created in initData with the saved index; onBackPressed reads its current selection to
     * persist it.
     */
    private ColorPaneAdapter colorAdapter;

    /**
     * Order matters: the layout must be set before init and initView look up views, and initView
     * must fill the fields before initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_fragment);
        super.init(getResources().getString(R.string.skin));
        initView();
        initData();
    }

    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        colorPaneLayout = (CmRecycleView) findViewById(R.id.colorPaneLayout);
        colorStatusBar = (RelativeLayout) findViewById(R.id.colorStatusBar);
        colorTitleBar = (RelativeLayout) findViewById(R.id.colorTitleBar);
        musicIcon = (ImageView) findViewById(R.id.musicIcon);
        playAllMusic = (ImageView) findViewById(R.id.playAllMusic);
        addPlay = (ImageView) findViewById(R.id.addPlay);
        mainPlayBottom = (RelativeLayout) findViewById(R.id.mainPlayBottom);
        colorTime = (TextView) findViewById(R.id.colorTime);
        songName = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        melodyView = (MelodyView) findViewById(R.id.melodyView);
        songIcon1 = (ImageView) findViewById(R.id.songIcon1);
    }

    /**
     * Restores the saved colour before building the grid, so the preview already shows it; the
     * saved index must lie within the colors array.
     */
    private void initData() {
        MusicPreference mp = new MusicPreference(this);
        int selectP = mp.getSelectColor();
        colors = getResources().getIntArray(R.array.colors);
        changeColor(colors[selectP]);
        melodyView.noAnimShow();
        // Fixed size plus a three-column grid, one swatch per cell.
        colorPaneLayout.setHasFixedSize(true);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        colorPaneLayout.setLayoutManager(mGridLayoutManager);
        colorPaneLayout.setItemAnimator(new DefaultItemAnimator());
        colorAdapter = new ColorPaneAdapter(colors, selectP);
        // Clicks only repaint the preview; nothing is stored here, the choice is persisted in
        // onBackPressed.
        colorAdapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Checks for a null palette or a position past the end before indexing.
                if (colors != null && position < colors.length) {
                    changeColor(colors[position]);
                }
            }

        });
        colorPaneLayout.setAdapter(colorAdapter);
        // One snapshot of the clock in 24-hour form, e.g. 21:07; it is not refreshed while the
        // screen stays open.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        String time = df.format(new Date());
        colorTime.setText(time);
        // With no current track the song and artist views keep their layout text.
        Music m = CooApplication.getCurrentMusic();
        if (m != null) {
            songName.setText(m.getTitle());
            artistName.setText(m.getArtist());
        }
    }

    /**
     * Applies one colour to every preview element: plain backgrounds for the bars, and each icon
     * drawable tinted through SystemUtil.tintDrawable with a single-colour ColorStateList. It also
     * paints the inherited titleBar and, when the layout has one, the statusBar view, so the
     * activity's own chrome follows the preview.
     */
    public void changeColor(int color) {
        colorStatusBar.setBackgroundColor(color);
        colorTitleBar.setBackgroundColor(color);
        mainPlayBottom.setBackgroundColor(color);
        musicIcon.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(R.drawable.home_button03_all_music),
                ColorStateList.valueOf(color)));
        playAllMusic.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(R.drawable.home_button04_all_music),
                ColorStateList.valueOf(color)));
        addPlay.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(R.drawable.home_button09),
                ColorStateList.valueOf(color)));
        songIcon1.setImageDrawable(SystemUtil.tintDrawable(getResources().getDrawable(R.drawable.home_icon02),
                ColorStateList.valueOf(color)));
        titleBar.setBackgroundColor(color);
        View statusBar = findViewById(R.id.statusBar);
        if (statusBar != null) {
            statusBar.setBackgroundColor(color);
        }
    }


    /**
     * Runs super first, then stores the adapter's index only when it lies in 0..colors.length-1,
     * re-applying that colour to titleBar; an out-of-range index leaves the stored choice
     * unchanged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int selectP = colorAdapter.getSelectP();
        if (selectP < colors.length && selectP >= 0) {
            titleBar.setBackgroundColor(colors[selectP]);
            MusicPreference mp = new MusicPreference(this);
            mp.saveSelectColor(colorAdapter.getSelectP());
        }
    }

    /**
     * X of the previous touch event, used to turn each move into a delta.
     */
    private float mLastX;
    /**
     * Accumulated rightward drag in pixels; reset to zero whenever it goes negative and on each
     * release.
     */
    private float count;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the swatch grid claims the gesture, swipe tracking is skipped and the event is
        // dispatched normally.
        if (colorPaneLayout.isDisallowParentTouch()) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds this move's delta; a leftward drag past the start resets to zero instead of
                // moving the layout left.
                count += (x - mLastX);
                if (count >= 0) {
                    ViewHelper.setTranslationX(mainLayout, count);
                } else {
                    count = 0;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // Integer division: with SCREEN_WIDTH 1080 the threshold is 360, so a 300-pixel
                // drag snaps back and a 400-pixel drag leaves the screen.
                if (count <= SystemUtil.SCREEN_WIDTH / 3) {
                    // Animates the translation from the release position back to 0 over 400 ms,
                    // slowing toward the end.
                    ValueAnimator va = ValueAnimator.ofFloat(count, 0);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.setDuration(400);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewHelper.setTranslationX(mainLayout, (float) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                } else {
                    // Leaving through onBackPressed also stores the selected colour.
                    onBackPressed();
                }
                count = 0;
                break;
        }
        // Every path still hands the event to the normal dispatch, so child views keep receiving
        // touches alongside the swipe tracking.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Palette from R.array.colors, indexed by the stored selection; null until initData runs.
     */
    private int[] colors;
}
