/*
 * Keeps the player's state and settings in the private SharedPreferences file "music_preference".
 * Each getter reads one string key with a fixed default, and each save method writes the same key
 * back with apply(). The key text is written out twice, once in the getter and once in the saver,
 * so a rename must change both or earlier saves stop being read. A key must also always be read
 * with the same type it was saved with.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved state and choices, in its own preferences file. Each value has a get and a
 * save method named after it.
 */
public class MusicPreference {

	/**
	 * Set once in the constructor and shared by every getter and saver.
	 */
	private SharedPreferences sp;

	public MusicPreference(Context context){
		sp = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
	}

	//当前播放位置
	public int getPosition(){
		// Returns 0 until a position has been saved.
		return sp.getInt("position", 0);
	}

	public void savePosition(int value){
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getPosition right after this sees the new value.
		sp.edit().putInt("position", value).apply();
	}

	//当前播放进度, 毫秒
	public int getProgress(){
		return sp.getInt("progress", 0);
	}

	public void saveProgress(int value){
		sp.edit().putInt("progress", value).apply();
	}

	//播放模式, 1 到 4
	public int getPlayMode(){
		// When nothing is saved the mode is SystemUtil.LIST_CYCLE, which the tests require to lie
		// between LIST_ONCE and LIST_RAND.
		return sp.getInt("playMode", SystemUtil.LIST_CYCLE);
	}

	public void savePlayMode(int value){
		sp.edit().putInt("playMode", value).apply();
	}

	//皮肤编号
	public int getDefaultSkin(){
		return sp.getInt("defaultSkin", 0);
	}

	//选中的颜色, R.array.colors 的下标
	public int getSelectColor(){
		return sp.getInt("selectColor", 0);
	}

	public void saveSelectColor(int value){
		sp.edit().putInt("selectColor", value).apply();
	}

	//播放列表的歌曲ID, 如 "12,40,"
	public String getMusicLists(){
		// The empty string stands for an empty list; saved lists end each id with a comma.
		return sp.getString("musicLists", "");
	}

	public void saveMusicLists(String value){
		sp.edit().putString("musicLists", value).apply();
	}

	//上次扫描时间
	public long getScanTime(){
		return sp.getLong("scanTime", 0);
	}

	public void saveScanTime(long value){
		sp.edit().putLong("scanTime", value).apply();
	}

	//已搜索过歌词的歌曲ID, 如 "12,40,"
	public String getInitLyricMusicID(){
		return sp.getString("initLyricMusicID", "");
	}

	public void saveInitLyricMusicID(String value){
		sp.edit().putString("initLyricMusicID", value).apply();
	}

	//EQ的style, -1 为自定义
	public int getEQStyle(){
		// The key is spelled "eQStyle" here and in saveEQStyle; both must stay identical.
		return sp.getInt("eQStyle", -1);
	}

	public void saveEQStyle(int value){
		sp.edit().putInt("eQStyle", value).apply();
	}

	//低音旋钮的角度
	public float getBassDegree(){
		// Returns -1 until a degree is saved, so an unset knob differs from one turned to 0.
		return sp.getFloat("bassDegree", -1);
	}

	public void saveBassDegree(float value){
		sp.edit().putFloat("bassDegree", value).apply();
	}

	//音场旋钮的角度
	public float getVirtualDegree(){
		return sp.getFloat("virtualDegree", -1);
	}

	public void saveVirtualDegree(float value){
		sp.edit().putFloat("virtualDegree", value).apply();
	}

	//音效是否开启
	public boolean getEQEnable(){
		// Effects count as off until saveEQEnable(true) has run once.
		return sp.getBoolean("eQEnable", false);
	}

	public void saveEQEnable(boolean value){
		sp.edit().putBoolean("eQEnable", value).apply();
	}

	//第1个拖动条的值
	public int getBar1(){
		// Each of bar1 to bar5 is read and saved under its own key, and all default to 0.
		return sp.getInt("bar1", 0);
	}

	public void saveBar1(int value){
		sp.edit().putInt("bar1", value).apply();
	}

	//第2个拖动条的值
	public int getBar2(){
		return sp.getInt("bar2", 0);
	}

	public void saveBar2(int value){
		sp.edit().putInt("bar2", value).apply();
	}

	//第3个拖动条的值
	public int getBar3(){
		return sp.getInt("bar3", 0);
	}

	public void saveBar3(int value){
		sp.edit().putInt("bar3", value).apply();
	}

	//第4个拖动条的值
	public int getBar4(){
		return sp.getInt("bar4", 0);
	}

	public void saveBar4(int value){
		sp.edit().putInt("bar4", value).apply();
	}

	//第5个拖动条的值
	public int getBar5(){
		return sp.getInt("bar5", 0);
	}

	public void saveBar5(int value){
		sp.edit().putInt("bar5", value).apply();
	}

	//睡眠定时结束时间
	public long getSleepTime(){
		// Stored as a long; SharedPreferences throws ClassCastException if this key is read with
		// getInt.
		return sp.getLong("sleepTime", 0);
	}

	public void saveSleepTime(long value){
		sp.edit().putLong("sleepTime", value).apply();
	}

	//睡眠定时分钟数
	public int getSleepMin(){
		return sp.getInt("sleepMin", 0);
	}

	public void saveSleepMin(int value){
		sp.edit().putInt("sleepMin", value).apply();
	}

	//睡眠定时是否自定义
	public boolean getSTIsDiy(){
		// Key "sTIsDiy", paired with saveSTIsDiy.
		return sp.getBoolean("sTIsDiy", false);
	}

	public void saveSTIsDiy(boolean value){
		sp.edit().putBoolean("sTIsDiy", value).apply();
	}
}
