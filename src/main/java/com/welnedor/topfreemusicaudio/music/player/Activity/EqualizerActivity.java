/*
 * Drives an equalizer screen: five vertical seek bars, two rotary knobs and a switch push settings
 * into the equalizer of the MusicPlayService instance. Each bar change stores progress minus 1500
 * in seekBarVal, repaints CmEQView, re-matches all five values against the stored presets to set
 * the title, and applies the band level. Presets from EqualizerDao fill a lazily built popup where
 * they are chosen, renamed, deleted or, while the title is Custom, saved. Style, bar values, knob
 * angles and switch state come from MusicPreference, reach the bars on first window focus and are
 * written back on back press, which a rightward swipe also triggers.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.adapter.RecyclerAdapter;
import com.welnedor.topfreemusicaudio.music.player.entity.EqualizerEntity;
import com.welnedor.topfreemusicaudio.music.player.model.EqualizerDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.ArcProgressView;
import com.welnedor.topfreemusicaudio.music.player.music.view.CmEQView;
import com.welnedor.topfreemusicaudio.music.player.music.view.RotatView;
import com.welnedor.topfreemusicaudio.music.player.music.view.SwitchButton;
import com.welnedor.topfreemusicaudio.music.player.music.view.VerticalSeekBar;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import java.util.Arrays;
import java.util.List;

public class EqualizerActivity extends BaseActivity implements View.OnClickListener {

    private SwitchButton mSwitchBtn;
    private VerticalSeekBar bar1;
    private VerticalSeekBar bar2;
    private VerticalSeekBar bar3;
    private VerticalSeekBar bar4;
    private VerticalSeekBar bar5;
    private RotatView bassRotateView;
    private ArcProgressView bassProgressView;
    private RotatView virtualRotateView;
    private ArcProgressView virtualProgress;
    private PopupWindow presetPopupWindow;
    private TextView eqTitle;
    /**
     * Taken from MusicPlayService.instance once in onCreate; every use checks it and its
     * mEqualizer for null, so with no service the controls only change the views.
     */
    private MusicPlayService eqService;
    RecyclerAdapter adapter=null;
    /**
     * True until the first onWindowFocusChanged call, which loads the bar values once and clears
     * it.
     */
    boolean firstInitData=true;
    private boolean isShowSave;
    private EqualizerDao dao;
    /**
     * Loaded from EqualizerDao in onCreate and passed to the popup adapter in initPopupwindow; the
     * delete and save handlers change this list and then notify the adapter.
     */
    List<EqualizerEntity> presetEqualizers = null;
    /**
     * Filled from the preset_name string array in onCreate.
     */
    public static String[] presetName = null;
    private CmEQView cmView;
    private LinearLayout mainLayout;
    /**
     * mLastX is the last touch x seen by dispatchTouchEvent; count is the rightward drag distance
     * summed during a gesture, never kept below zero and reset on ACTION_UP.
     */
    private float mLastX, count;
    /**
     * Band values for bars 1 to 5, each progress minus 1500, so progress 1500 stores 0 and
     * progress 2400 stores 900; compared as strings with preset values and copied when a preset is
     * saved.
     */
    private int[] seekBarVal = new int[5];
    /**
     * Index into presetEqualizers of the chosen preset, or -1 when the bars hold custom values;
     * kept pointing at the same preset when earlier entries are deleted.
     */
    private int selectPosition;
    MusicPreference musicPre;
    /**
     * Saved switch state, applied to the switch and both knobs in onCreate.
     */
    private boolean eqEnable;
    /**
     * Ten fixed rows of five band values each.
     */
    public static int[][] presetEQ = {{100, 100, 900, 500, 300}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500},
            {400, 200, -200, 200, 500}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {300, 0, 0, 200, -100},
            {-330, 250, 330, 330, -250}, {400, 100, 900, 300, 0}, {520, 0, 0, 0, 0}};

    /**
     * Binds every view, loads the presets, wires the bar, switch and knob listeners, then restores
     * the saved style, knob angles and switch state; the bars themselves are positioned later, in
     * onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_layout);
        super.init(null);
        mainLayout=(LinearLayout)findViewById(R.id.mainLayout);
        findViewById(R.id.eqBtn).setOnClickListener(this);//显示预设列表
        findViewById(R.id.resetBtn).setOnClickListener(this);
        eqService = MusicPlayService.instance;//获取音乐播放服务
        eqTitle = (TextView) findViewById(R.id.eqTitle);//显示当前EQ的style
        cmView = (CmEQView) findViewById(R.id.cmEqView);//自定义EQ背景视图
        bar1 = (VerticalSeekBar) findViewById(R.id.bar1);
        bar2 = (VerticalSeekBar) findViewById(R.id.bar2);
        bar3 = (VerticalSeekBar) findViewById(R.id.bar3);
        bar4 = (VerticalSeekBar) findViewById(R.id.bar4);
        bar5 = (VerticalSeekBar) findViewById(R.id.bar5);
        bassRotateView = (RotatView) findViewById(R.id.bassRotatView);//低音刻度视图
        bassProgressView = (ArcProgressView) findViewById(R.id.bassboot_level);//低音进度条视图
        virtualRotateView = (RotatView) findViewById(R.id.virtualRotateView);//音场刻度视图
        virtualProgress = (ArcProgressView) findViewById(R.id.virtual_level);//音场进度条视图
        mSwitchBtn = (SwitchButton) findViewById(R.id.switchBtn);//音效开关
        dao = new EqualizerDao(this.getApplicationContext());//初始化数据库

        // checkSeekVal returns early while this list is null or empty, and onWindowFocusChanged
        // indexes into it with the saved style.
        presetEqualizers = dao.query();//EQ列表

        //Bar1~Bar5对应五个拖动条的监听
        bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            //有改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(1, progress / 30);//刻度视图的变化
                seekBarVal[0] = progress - 1500;//计算实际的值并保存
                checkSeekVal();//是否与EQ的Style对应
                setBandLevel((short) 0, (short) seekBarVal[0]);//设置音效
            }
        });
        // Same mapping as bar1, writing seekBarVal[1] and equalizer band 1.
        bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            //有改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(2, progress / 30);//刻度视图的变化
                seekBarVal[1] = progress - 1500;//计算实际的值并保存
                checkSeekVal();//是否与EQ的Style对应
                setBandLevel((short) 1, (short) seekBarVal[1]);//设置音效
            }
        });
        // Same mapping as bar1, writing seekBarVal[2] and equalizer band 2.
        bar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            //有改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(3, progress / 30);//刻度视图的变化
                seekBarVal[2] = progress - 1500;//计算实际的值并保存
                checkSeekVal();//是否与EQ的Style对应
                setBandLevel((short) 2, (short) seekBarVal[2]);//设置音效
            }
        });
        // Same mapping as bar1, writing seekBarVal[3] and equalizer band 3.
        bar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            //有改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(4, progress / 30);//刻度视图的变化
                seekBarVal[3] = progress - 1500;//计算实际的值并保存
                checkSeekVal();//是否与EQ的Style对应
                setBandLevel((short) 3, (short) seekBarVal[3]);//设置音效
            }
        });
        // Same mapping as bar1, writing seekBarVal[4] and equalizer band 4.
        bar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            //有改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(5, progress / 30);//刻度视图的变化
                seekBarVal[4] = progress - 1500;//计算实际的值并保存
                checkSeekVal();//是否与EQ的Style对应
                setBandLevel((short) 4, (short) seekBarVal[4]);//设置音效
            }
        });
        //EQ开关的监听
        mSwitchBtn.setOnchangeListener(new SwitchButton.OnChangedListener() {
            // Applies the new switch state to the service equalizer when one exists, to both knobs
            // and their arcs through switchEQAble, and to all five bars.
            public void OnChanged(boolean state) {
                Log.d("TEST", "mSwitchBtn OnChangedListener");
                if (eqService != null && eqService.mEqualizer != null)
                    eqService.mEqualizer.setEnabled(state);//真正的开关
                switchEQAble(state);//转动视图的开关
                //SeekBar的开关
                bar1.setEnabled(state);
                bar2.setEnabled(state);
                bar3.setEnabled(state);
                bar4.setEnabled(state);
                bar5.setEnabled(state);
            }
        });
        // Retints the bars' progress layers before any value is set on them.
        initSeekBar();//初始化SeekBar

        presetName = getResources().getStringArray(R.array.preset_name);//读取预设列表名称
        musicPre = new MusicPreference(this);
        // -1 means the custom bar values stored in MusicPreference; any other value is used as an
        // index into presetEqualizers in onWindowFocusChanged.
        selectPosition = musicPre.getEQStyle();//当前音效的style
        float bassDegree = musicPre.getBassDegree();//低音滚动的角度
        // A negative stored angle is replaced by 140 degrees; the virtualizer angle below gets the
        // same default.
        if (bassDegree < 0)
            bassDegree = 140;
        float virtDegree = musicPre.getVirtualDegree();//音场滚动的角度
        if (virtDegree < 0)
            virtDegree = 140;

        eqEnable = musicPre.getEQEnable();//音效是否开启
        mSwitchBtn.setIsShow(eqEnable);//设置开关的显示状态
        bassRotateView.setEnabled(eqEnable);//设置低音转动视图的可否响应触屏
        bassRotateView.setOnChangeListener(new RotatView.OnChangeListener() {
            // data becomes the arc's degree, and percent times 1000 becomes the bass strength, so
            // percent 0.5 sends 500; the result is cast to short and only sent while the service
            // and its equalizer exist.
            public void onChange(float data, float percent) {
                bassProgressView.setDegree(data);//低音进度条的变化
                if (eqService != null && eqService.mEqualizer != null)
                    eqService.mEqualizer.setBassLevel((short) (1000 * percent));//低音音效的变化
            }
        });
        bassRotateView.setDegree(bassDegree);//设置低音转动视图的滚动角度
        virtualRotateView.setEnabled(eqEnable);//设置音场转动视图的可否响应触屏
        virtualRotateView.setOnChangeListener(new RotatView.OnChangeListener() {
            // Same scaling as the bass knob: percent times 1000, so 0.25 sends 250 as the
            // virtualizer strength.
            public void onChange(float data, float percent) {
                virtualProgress.setDegree(data);//音场进度条的变化
                if (eqService != null && eqService.mEqualizer != null)
                    eqService.mEqualizer.setVirtualizer((short) (1000 * percent));//音场音效的变化
            }
        });
        virtualRotateView.setDegree(virtDegree);//设置音场转动视图的滚动角度
    }

    /**
     * Rebuilds each bar's LayerDrawable so its progress layer is tinted with
     * MainActivity.selectColor; the background layer is reused as is, and a layer with any other
     * id stays null in the new array.
     */
    private void initSeekBar() {
        VerticalSeekBar[] seekBar = {bar1, bar2, bar3, bar4, bar5};
        for (int j = 0; j < seekBar.length; j++) {
            LayerDrawable progressDrawable = (LayerDrawable) seekBar[j]
                    .getProgressDrawable();

            Drawable[] outDrawables = new Drawable[progressDrawable
                    .getNumberOfLayers()];
            for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
                switch (progressDrawable.getId(i)) {
                    case android.R.id.background:
                        outDrawables[i] = progressDrawable.getDrawable(i);
                        break;
                    case android.R.id.progress:
                        // The tinted drawable is wrapped in a new ClipDrawable that clips
                        // horizontally from the left, so the level the bar sets reveals it from
                        // that side.
                        ClipDrawable drawable = new ClipDrawable(
                                SystemUtil.tintDrawable((ClipDrawable) progressDrawable.getDrawable(i), ColorStateList.valueOf(MainActivity.selectColor)),
                                Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        outDrawables[i] = drawable;
                        break;
                }
            }
            seekBar[j].setProgressDrawable(new LayerDrawable(outDrawables));
        }

    }

    /**
     * Builds the preset popup only once; later calls reuse it, so adapter stays null until the
     * preset button is first pressed.
     */
    private void initPopupwindow() {
        if (presetPopupWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.preset_list_layout,null);
            // The size is 100 by 280 density-independent units scaled by
            // SystemUtil.SCREEN_DENSITY, so a density of 3 gives 300 by 840 pixels.
            presetPopupWindow= new PopupWindow(v,(int)(100 * SystemUtil.SCREEN_DENSITY),(int)(280 * SystemUtil.SCREEN_DENSITY));
            presetPopupWindow.setOutsideTouchable(true);
            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup close it.
            presetPopupWindow.setBackgroundDrawable(new ColorDrawable());
            presetPopupWindow.setFocusable(true);
            presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

            RecyclerView mEQList=(RecyclerView)v.findViewById(R.id.recyclerView);

            mEQList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mEQList.setHasFixedSize(true);

            adapter=new RecyclerAdapter(presetEqualizers);

            adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // While the title reads Custom, row 0 is treated as the save row and every
                    // other row maps to pos minus 1, so row 3 selects preset 2; otherwise rows map
                    // to presets directly.
                    if (eqTitle.getText().toString().equals("Custom"))
                        if (pos==0){
                            saveUserPreset();
                            return;
                        }else
                            pos-=1;
                    // changeEqValue moves the bars with setProgress, which fires the bar listeners
                    // that apply the levels and set the title again.
                    selectPosition=pos;
                    eqTitle.setText(presetEqualizers.get(pos).getName());
                    changeEqValue(pos);
                    presetPopupWindow.dismiss();
                }
            });

            adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int pos) {
                    // Same row offset as a click; a long press on the save row does nothing.
                    if (eqTitle.getText().toString().equals("Custom")) {
                        if (pos==0)
                            return;
                        pos-=1;
                    }
                    final int position=pos;
                    // Rename and delete dialog for the pressed preset; position is captured as
                    // final so all three button handlers act on the same entry.
                    final Dialog dlg = new Dialog(EqualizerActivity.this);
                    dlg.show();
                    dlg.setCanceledOnTouchOutside(false);
                    final Window window = dlg.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.edit_preset, null);
                    window.setContentView(v);
                    final EditText etv=(EditText)v.findViewById(R.id.rename_etv);
                    etv.setText(presetEqualizers.get(position).getName());
                    etv.requestFocus();
                    InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                    // Both calls raise the soft keyboard for the name field; each button below
                    // hides it again before dismissing the dialog.
                    imm.showSoftInput(etv,InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                    v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EqualizerDao dao = new EqualizerDao(getApplicationContext());
                            // The entry is deleted from the database by id first, and the title is
                            // compared with its name before the list entry is removed, since that
                            // lookup still needs the entry; a matching title falls back to Custom.
                            dao.delete(presetEqualizers.get(position).getID());
                            if (eqTitle.getText().toString().equals(presetEqualizers.get(position).getName()))
                                eqTitle.setText("Custom");
                            presetEqualizers.remove(position);//更新数据的集合
                            // Keeps selectPosition on the same preset after removal: with
                            // selection 4, deleting entry 1 moves it to 3; deleting the selected
                            // entry itself sets -1, the custom marker.
                            if (position < selectPosition)
                                selectPosition--;
                            else if (position == selectPosition)
                                selectPosition = -1;
                            adapter.notifyDataSetChanged();//更新数据显示
                            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()){
                                imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                            }
                            dlg.dismiss();
                            Toast.makeText(getApplicationContext(),R.string.success,Toast.LENGTH_SHORT).show();
                        }
                    });
                    v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name leaves the dialog open and changes nothing.
                            if (etv.getText().toString().equals(""))
                                return;
                            try {
                                // The title is compared with the old name before the entry is
                                // renamed, so an active preset keeps showing under its new name;
                                // the database row is updated before the in-memory entry.
                                if (eqTitle.getText().toString().equals(presetEqualizers.get(position).getName()))
                                    eqTitle.setText(etv.getText().toString());
                                dao.update(presetEqualizers.get(position).getID(), etv.getText().toString());
                                presetEqualizers.get(position).setName(etv.getText().toString());
                                adapter.notifyDataSetChanged();
                                InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                if (imm.isActive()){
                                    imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                                }
                                dlg.dismiss();
                                Toast.makeText(getApplicationContext(),R.string.success,Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }
                    });
                    v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                            }
                            dlg.dismiss();
                        }
                    });
                }
            });

            mEQList.setAdapter(adapter);
        }
    }

    /**
     * Sends a band level to the service equalizer offset by eqService.minEqVal, so a level of 0
     * becomes minEqVal itself and -1500 becomes minEqVal minus 1500; nothing happens while the
     * service or its equalizer is null.
     */
    private void setBandLevel(short band, short level) {
        if (eqService != null && eqService.mEqualizer != null)
            eqService.mEqualizer.setBandLevel(band, (short) (eqService.minEqVal + level));
    }

    /**
     * Sets the title to the name of the first preset whose values equal seekBarVal, comparing
     * Arrays.toString forms such as [100, 100, 900, 500, 300], or to Custom when none matches;
     * selectPosition is left unchanged. Because each bar fires this separately, moving all five
     * bars to a preset can pass through Custom until the last bar is set.
     */
    public void checkSeekVal(){
        if (presetEqualizers == null || presetEqualizers.size() <= 0)
            return;
        boolean isEqual = false;
        int j;
        String barValues = Arrays.toString(seekBarVal);
        for (j=0; j < presetEqualizers.size(); j++){
            if (barValues.equals(Arrays.toString(presetEqualizers.get(j).getValue()))){
                isEqual = true;
                break;
            }
        }
        if (isEqual)
            eqTitle.setText(presetEqualizers.get(j).getName());
        else
            eqTitle.setText("Custom");
    }

    /**
     * Saves the current bar values as a new preset, refusing an exact duplicate of an existing one
     * with a toast naming it. The name dialog rejects an empty name or one of 80 or more
     * characters, and a negative id from saveEqVal counts as failure; on success the preset is
     * appended, selected and shown as the title.
     */
    public void saveUserPreset(){
        if (presetEqualizers == null) {// 预设列表为空
            return;
        }else {
            String barValues = Arrays.toString(seekBarVal);
            for (int j=0; j<presetEqualizers.size(); j++){
                if (barValues.equals(Arrays.toString(presetEqualizers.get(j).getValue()))){
                    Toast.makeText(getApplicationContext(), "The preset value has duplicate with $name.".replace("$name", presetEqualizers.get(j).getName()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            final Dialog dlg = new Dialog(this);
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setBackgroundDrawable(new ColorDrawable());
            View v = LayoutInflater.from(this).inflate(R.layout.save_preset, null);
            window.setContentView(v);
            final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
            etv.requestFocus();
            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String eqName = etv.getText().toString();
                    if (eqName == null || eqName.isEmpty()){
                        Toast.makeText(getApplicationContext(), "The equalizer preset name can not be null.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (eqName.length() >= 80){
                        Toast.makeText(getApplicationContext(), "The equalizer preset name can not more then 80 words.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    EqualizerEntity eq = new EqualizerEntity();
                    eq.setName(eqName);
                    int[] val = new int[5];
                    // A copy is stored because the bar listeners rewrite seekBarVal in place,
                    // which would otherwise change the saved entity.
                    System.arraycopy(seekBarVal, 0, val, 0, val.length);
                    eq.setValue(val);
                    EqualizerDao dao = new EqualizerDao(getApplicationContext());
                    int id = dao.saveEqVal(eq);
                    if (id < 0)
                        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
                    else{
                        eq.setID(id);
                        presetEqualizers.add(eq);//更新数据的集合
                        // The new preset is last in the list, so with 12 presets after adding,
                        // selectPosition becomes 11.
                        selectPosition = presetEqualizers.size() - 1;
                        eqTitle.setText(eqName);
                        adapter.notifyItemInserted(presetEqualizers.size() - 1);//更新数据显示
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes after a failed save too; only name validation keeps it
                    // open.
                    dlg.dismiss();
                    if (presetPopupWindow.isShowing())
                    presetPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Moves the five bars to preset pos by adding 1500 back to each stored value, so a stored -100
     * becomes progress 1400; the bar listeners then apply the levels and set the title.
     */
    public void changeEqValue(int pos){
        int[] eqVal = presetEqualizers.get(pos).getValue();
        bar1.setProgress(eqVal[0] + 1500);
        bar2.setProgress(eqVal[1] + 1500);
        bar3.setProgress(eqVal[2] + 1500);
        bar4.setProgress(eqVal[3] + 1500);
        bar5.setProgress(eqVal[4] + 1500);
    }

    /**
     * On the first focus change only, positions the bars from the saved custom values when
     * selectPosition is below 0, or from that preset otherwise; setProgress fires the bar
     * listeners, so this also pushes the levels to the equalizer. A value array shorter than five
     * is skipped.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInitData) {
            firstInitData = false;
            int[] eqValues = null;
            if (selectPosition < 0)
                eqValues = new int[]{musicPre.getBar1(), musicPre.getBar2(), musicPre.getBar3(), musicPre.getBar4(), musicPre.getBar5()};
            else
                eqValues = presetEqualizers.get(selectPosition).getValue();
            if (eqValues != null && eqValues.length>=5){
                bar1.setProgress(eqValues[0]+1500);
                bar2.setProgress(eqValues[1]+1500);
                bar3.setProgress(eqValues[2]+1500);
                bar4.setProgress(eqValues[3]+1500);
                bar5.setProgress(eqValues[4]+1500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The preset button toggles the popup, building it first if needed; before showing, the
     * adapter is told to show the save row only while the title is Custom, and the reset button
     * returns the knobs to zero.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.eqBtn:
                initPopupwindow();
                if (presetPopupWindow.isShowing()) {
                    presetPopupWindow.dismiss();
                } else {
                    if (eqTitle.getText().toString().equals("Custom"))
                        //显示保存按钮
                        adapter.showSave(true);
                    else
                        //隐藏保存按钮
                        adapter.showSave(false);
                    adapter.notifyDataSetChanged();
                    presetPopupWindow.showAsDropDown(v);
                }
                break;

            case R.id.resetBtn:
                //低音复位
                bassRotateView.setDegree(0);
                bassRotateView.invalidate();
                //音场复位
                virtualRotateView.setDegree(0);
                virtualRotateView.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables both knobs; when disabled the arcs show 0 while the knobs keep their
     * angles, so enabling again restores each arc from its knob's degree.
     */
    public void switchEQAble(boolean enable) {
        bassRotateView.setEnabled(enable);
        virtualRotateView.setEnabled(enable);
        if (enable) {
            bassProgressView.setDegree(bassRotateView.getDegree());
            virtualProgress.setDegree(virtualRotateView.getDegree());
        } else {
            bassProgressView.setDegree(0);
            virtualProgress.setDegree(0);
        }
    }

    /**
     * Persists state as the screen closes: when the title is Custom, selectPosition becomes -1 and
     * each bar's progress minus 1500 is stored, so progress 1800 is saved as 300. The style index,
     * both knob angles and the switch state are saved in every case, then the activity finishes
     * with a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Save eq music preference to local
        if (eqTitle.getText().toString().trim().equals("Custom")) {
            selectPosition = -1;
            musicPre.saveBar1(bar1.getProgress() - 1500);
            musicPre.saveBar2(bar2.getProgress() - 1500);
            musicPre.saveBar3(bar3.getProgress() - 1500);
            musicPre.saveBar4(bar4.getProgress() - 1500);
            musicPre.saveBar5(bar5.getProgress() - 1500);
        }
        musicPre.saveEQStyle(selectPosition);
        musicPre.saveBassDegree(bassRotateView.getDegree());
        musicPre.saveVirtualDegree(virtualRotateView.getDegree());
        musicPre.saveEQEnable(mSwitchBtn.isShow());
        finish();
        overridePendingTransition(0,R.anim.slide_right_out);
    }

    /**
     * True while either knob's own isDisallowParentInterrut is true; dispatchTouchEvent then skips
     * its swipe tracking.
     */
    public boolean isDisallowParentInterrut() {
        return (bassRotateView.isDisallowParentInterrut() || virtualRotateView.isDisallowParentInterrut());
    }

    /**
     * Turns a rightward drag anywhere on the screen into sliding mainLayout, unless a bar or knob
     * is handling the touch; every event is still passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bar1.isInterTouch() || bar2.isInterTouch() || bar3.isInterTouch() || bar4.isInterTouch() || bar5.isInterTouch()) {
            return super.dispatchTouchEvent(ev);
        }
        if (isDisallowParentInterrut())
			return super.dispatchTouchEvent(ev);
        float currentX = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = currentX;
                break;

            case MotionEvent.ACTION_MOVE:
                // count sums horizontal movement and is clamped at 0, so a drag to the left never
                // moves the layout past its start; when a move takes it to -20, it is set to 0 and
                // the layout keeps its last offset.
                count += (currentX - mLastX);
                // 单指向右滑动
                if (count >= 0) {
                    ViewHelper.setTranslationX(mainLayout, count);
                } else {
                    count = 0;
                }
                mLastX = currentX;
                break;
            case MotionEvent.ACTION_UP:
                // Releasing at or below a third of SystemUtil.SCREEN_WIDTH animates the layout
                // back to 0 over 400 ms; for a width of 1080, a 360-pixel drag springs back while
                // 361 closes the screen through onBackPressed.
                if (count <= SystemUtil.SCREEN_WIDTH / 3) {
                    ValueAnimator va = ValueAnimator.ofFloat(count, 0);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.setDuration(400);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewHelper.setTranslationX(mainLayout,
                                    (Float) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                } else {
                    EqualizerActivity.this.onBackPressed();
                }
                // Reset on release so the next gesture starts from zero, since ACTION_DOWN only
                // records the start x.
                count = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
