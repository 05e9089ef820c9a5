/*
 * Implements a sleep timer screen where the user picks a preset of 10, 30, 60, 90 or 120 minutes
 * or a custom end time. The choice is stored in MusicPreference as an end timestamp, a minute
 * count and a custom flag, then scheduled as an AlarmManager broadcast of
 * SystemUtil.ACTION_WAKE_EXIT. The updateTime runnable, posted on mHandler, counts totalTime down
 * once per second into updateTimeTxt; setSelected and close remove the pending post before going
 * on. selectedView tracks the highlighted option so the next choice or close can reset it, and
 * initData rebuilds the countdown and highlight from the stored values on reopening.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SleepModeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private final static String TAG = SleepModeActivity.class.getSimpleName();

    private LinearLayout mainLayout;
    private TextView updateTimeTxt;
    private TextView diyTime;
    /**
     * Currently highlighted option, or null when none is selected.
     */
    private ViewGroup selectedView;
    /**
     * Remaining seconds shown by the countdown; updateTime decrements it before each display.
     */
    private long totalTime;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepmode_activity);
        super.init(getResources().getString(R.string.sleep));
        initView();
        initData();
    }


    /**
     * Each option gets both a click and a long-click listener; onLongClick consumes long presses
     * so they trigger nothing.
     */
    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        updateTimeTxt = (TextView) findViewById(R.id.updateTimeTxt);
        diyTime = (TextView) findViewById(R.id.diyTime);
        findViewById(R.id.sinceSet).setOnClickListener(this);
        findViewById(R.id.sinceSet).setOnLongClickListener(this);
        findViewById(R.id.sleep10min).setOnClickListener(this);
        findViewById(R.id.sleep10min).setOnLongClickListener(this);
        findViewById(R.id.sleep30min).setOnClickListener(this);
        findViewById(R.id.sleep30min).setOnLongClickListener(this);
        findViewById(R.id.sleep60min).setOnClickListener(this);
        findViewById(R.id.sleep60min).setOnLongClickListener(this);
        findViewById(R.id.sleep90min).setOnClickListener(this);
        findViewById(R.id.sleep90min).setOnLongClickListener(this);
        findViewById(R.id.sleep120min).setOnClickListener(this);
        findViewById(R.id.sleep120min).setOnLongClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.close).setOnLongClickListener(this);

    }

    private void initData() {

        MusicPreference mp = new MusicPreference(this);
        // Stored end time in epoch milliseconds; 0 after close.
        long miu = mp.getSleepTime();
        int sleepMin = mp.getSleepMin();
        long now = System.currentTimeMillis();
        // A still-future end time resumes the countdown: with 90,500 ms left totalTime becomes 90
        // after truncation and the first tick shows 89 seconds. A past or cleared end time leaves
        // the text as laid out.
        if (miu > now) {
            updateTimeTxt.setVisibility(View.VISIBLE);
            totalTime = (miu - now) / 1000L;
            mHandler.post(updateTime);

        }

        // A stored minute count restores the highlight; 0 means the timer was closed.
        if (sleepMin > 0) {
            initSelected(sleepMin, mp.getSTIsDiy());
        }
    }

    /**
     * Maps a stored minute count to its preset view, or for a custom timer to sinceSet with its
     * minute label. A non-custom count that matches no preset leaves v null, so nothing is
     * highlighted and selectedView becomes null.
     */
    public void initSelected(int sleepMin, boolean isDiy) {
        ViewGroup v = null;
        if (!isDiy) {
            switch (sleepMin) {
                case 10:
                    v = (ViewGroup) findViewById(R.id.sleep10min);
                    break;
                case 30:
                    v = (ViewGroup) findViewById(R.id.sleep30min);
                    break;
                case 60:
                    v = (ViewGroup) findViewById(R.id.sleep60min);
                    break;
                case 90:
                    v = (ViewGroup) findViewById(R.id.sleep90min);
                    break;
                case 120:
                    v = (ViewGroup) findViewById(R.id.sleep120min);
                    break;
            }
        } else {
            v = (ViewGroup) findViewById(R.id.sinceSet);
            diyTime.setText(sleepMin + getResources().getString(R.string.minute));
        }
        if (v != null) {
            // Restores the highlight by showing the first child and using the on background.
            v.getChildAt(0).setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.all_singers_list_bg02_on);
        }
        selectedView = v;


    }


    /**
     * Starts a new timer for v. The pending countdown is removed first; posting updateTime again
     * without that would run two chains, each decrementing totalTime, and the display would drop
     * two seconds per tick.
     */
    public void setSelected(ViewGroup v, int sleepMin) {
        mHandler.removeCallbacks(updateTime);
        v.setBackgroundResource(R.drawable.all_singers_list_bg02_on);
        v.getChildAt(0).setSelected(true);
        if (v.getId() == R.id.sinceSet) {
            v.getChildAt(1).setSelected(true);
        }

        // Replaces the background set above with a plain drawable of MainActivity.selectColor, so
        // the chosen option shows in the theme colour.
        v.setBackgroundDrawable(new ColorDrawable(MainActivity.selectColor));

        // Only a different previous option is reset; choosing the same one again keeps its
        // highlight.
        if (selectedView != null && v != selectedView) {
            selectedView.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
            selectedView.getChildAt(0).setSelected(false);
            if (selectedView.getId() == R.id.sinceSet) {
                selectedView.getChildAt(1).setSelected(false);
            }

            selectedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_singers_list_bg02_selector));
        }


        selectedView = v;
        // Countdown in seconds, e.g. 30 minutes gives 1800.
        totalTime = sleepMin * 60;
        mHandler.post(updateTime);
        long now = System.currentTimeMillis();
        // 30 minutes gives 1,800,000 ms, used both as the delay to the end time and as the repeat
        // interval.
        long miu = sleepMin * 60 * 1000;

        MusicPreference mp = new MusicPreference(this);
        mp.saveSleepTime(now + miu);
        mp.saveSleepMin(sleepMin);
        // Stored as a preset here; setSelectedHead writes true after this call.
        mp.saveSTIsDiy(false);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Same request code and action every time, so each new selection yields a PendingIntent
        // matching the previous one, and setting the alarm replaces the earlier alarm instead of
        // adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                new Intent(SystemUtil.ACTION_WAKE_EXIT),
                0
        );
        // RTC alarm at the end time that then repeats every miu milliseconds until close cancels
        // it; it stays scheduled when the activity is destroyed.
        alarmManager.setRepeating(AlarmManager.RTC, now + miu, miu, pendingIntent);
    }

    /**
     * Custom timer entry: reuses setSelected for highlight, countdown, storage and alarm, then
     * sets the minute label and stores the custom flag. The flag must be written after
     * setSelected, which stores false.
     */
    public void setSelectedHead(ViewGroup v, int sleepMin) {
        setSelected(v, sleepMin);
        ((TextView) v.findViewById(R.id.diyTime)).setText(sleepMin + getResources().getString(R.string.minute));
        MusicPreference mp = new MusicPreference(this);
        mp.saveSTIsDiy(true);
    }

    /**
     * Finishes and swaps the exit animation for a slide to the right with no enter animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Stops the countdown chain so it no longer posts or touches views; the alarm and stored end
     * time are kept, so reopening resumes the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(updateTime);
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar;
        switch (v.getId()) {
            case R.id.sinceSet:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View timeDialog = inflater.inflate(R.layout.time_dialog, null);
                final TimePicker timePicker = (TimePicker) timeDialog.findViewById(R.id.timePicker);
                // Captured when the dialog opens; the confirm handler compares against this
                // moment, not the time of confirming.
                calendar = Calendar.getInstance();
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                builder.setTitle(getResources().getString(R.string.setting_time));
                builder.setView(timeDialog);
                final ViewGroup finalV = (ViewGroup) v;

                builder.setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int nowMinute = calendar.get(Calendar.MINUTE);

                        int selectHour = timePicker.getCurrentHour();
                        int selectMinute = timePicker.getCurrentMinute();


                        // Rejects a time at or before the captured time within the same day; there
                        // is no rollover to the next day, so picking 00:30 at 23:00 is refused.
                        if (selectHour < nowHour || (selectHour == nowHour && selectMinute <= nowMinute)) {
                            // Clearing mShowing keeps the dialog open after the button click
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(SleepModeActivity.this, getResources().getString(R.string.time_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Restores the flag so the dialog can close, since an earlier rejected
                        // attempt may have cleared it; the field is looked up on the direct
                        // superclass of the dialog's class.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Minutes until the chosen time: at 22:15, picking 23:05 gives (23-22)*60
                        // + 5 - 15 = 50.
                        setSelectedHead(finalV, (timePicker.getCurrentHour() - nowHour) * 60 + timePicker.getCurrentMinute() - nowMinute);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flag restore as on confirm, so cancelling closes the dialog even
                        // after a rejected attempt.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.sleep10min:
                setSelected((ViewGroup) v, 10);
                break;
            case R.id.sleep30min:
                setSelected((ViewGroup) v, 30);
                break;
            case R.id.sleep60min:
                setSelected((ViewGroup) v, 60);
                break;

            case R.id.sleep90min:
                setSelected((ViewGroup) v, 90);
                break;

            case R.id.sleep120min:
                setSelected((ViewGroup) v, 120);
                break;
            case R.id.close:
                // Close stops the countdown, clears the stored timer values and the highlight,
                // then cancels the alarm.
                mHandler.removeCallbacks(updateTime);
                updateTimeTxt.setText(UtilsConstant.EMPTY);
                MusicPreference mp = new MusicPreference(this);
                // Zero end time and zero minutes make initData skip both the countdown and the
                // highlight on the next open.
                mp.saveSleepTime(0);
                mp.saveSleepMin(0);
                mp.saveSTIsDiy(false);

                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
                    selectedView.getChildAt(0).setSelected(false);
                    if (selectedView.getId() == R.id.sinceSet) {
                        selectedView.getChildAt(1).setSelected(false);
                    }
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    // Same action and request code as the intent scheduled in setSelected, so it
                    // matches and removes that alarm; the flag value plays no part in matching.
                    alarmManager.cancel(
                            PendingIntent.getBroadcast(
                                    this,
                                    0,
                                    new Intent(SystemUtil.ACTION_WAKE_EXIT),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                }
                break;
        }
    }

    private float mLastX;
    private float count;

    /**
     * Rightward drags accumulate into count and translate mainLayout; a negative total resets to
     * 0, and there is no child opt-out here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();

        switch (ev.getAction()) {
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
                // Releasing at or under a third of the screen width, e.g. 360 px on a 1080 px
                // screen, animates back over 400 ms; beyond it the activity finishes with the
                // slide-right animation without calling onBackPressed.
                if (count <= SystemUtil.SCREEN_WIDTH / 3) {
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
                    this.finish();
                    this.overridePendingTransition(0, R.anim.slide_right_out);
                }
                count = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One countdown tick. Running on the main thread, runOnUiThread executes the inner block at
     * once, so the decrement lands before the totalTime > 0 check. It reposts every second while
     * time remains, so the last value shown is 0.
     */
    Runnable updateTime = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    totalTime = totalTime - 1;
                    // Minutes format while at least 60 seconds remain: 124 fills $min with 2 and
                    // $sec with 4; below 60 only seconds show, e.g. 29.
                    if (totalTime / 60 > 0) {
                        updateTimeTxt.setText(getResources().getString(R.string.exit_min).replace("$min", totalTime / 60 + "").replace("$sec", totalTime % 60 + ""));
                    } else {
                        updateTimeTxt.setText(getResources().getString(R.string.exit_sec).replace("$sec", totalTime % 60 + ""));
                    }
                }
            });
            if (totalTime > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
}
