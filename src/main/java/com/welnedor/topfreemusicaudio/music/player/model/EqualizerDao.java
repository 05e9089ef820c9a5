/*
 * Each method opens its own database through the shared DBHelper and closes it before returning,
 * so no connection outlives a call. A row maps to an EqualizerEntity whose five band columns
 * become a five-element int array. toValues does the reverse, both for the insert here and for
 * DBHelper seeding the built-in presets.
 */
package com.welnedor.topfreemusicaudio.music.player.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnedor.topfreemusicaudio.music.player.entity.EqualizerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the equalizer presets in the app's database, the built-in ones and those the
 * user saved.
 */
public class EqualizerDao {

	private DBHelper helper;

	public EqualizerDao(Context context){
		helper = new DBHelper(context);
	}

	static ContentValues toValues(String name, int[] value){
		ContentValues values = new ContentValues();
		values.put("name", name);
		// value must hold at least five entries, and any beyond five are ignored. Example: {300,
		// 0, 0, 0, -300} fills band1 through band5 in that order.
		for(int i = 0; i < 5; i++){
			values.put("band" + (i + 1), value[i]);
		}
		return values;
	}

	//获得所有预设, 按ID排序
	public List<EqualizerEntity> query(){
		List<EqualizerEntity> list = new ArrayList<EqualizerEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id, name, band1, band2, band3, band4, band5 from equalizer order by id", null);
		while(cursor.moveToNext()){
			EqualizerEntity eq = new EqualizerEntity();
			eq.setID(cursor.getInt(0));
			eq.setName(cursor.getString(1));
			int[] value = new int[5];
			for(int i = 0; i < 5; i++){
				// Columns 2 to 6 of the select are band1 to band5.
				value[i] = cursor.getInt(i + 2);
			}
			eq.setValue(value);
			list.add(eq);
		}
		cursor.close();
		db.close();
		return list;
	}

	//删除预设
	public void delete(int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("equalizer", "id=?", new String[]{String.valueOf(id)});
		db.close();
	}

	//重命名预设
	public void update(int id, String name){
		ContentValues values = new ContentValues();
		values.put("name", name);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("equalizer", values, "id=?", new String[]{String.valueOf(id)});
		db.close();
	}

	//保存预设, 返回新预设的ID, 失败时为 -1
	public int saveEqVal(EqualizerEntity eq){
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns a long row id, which is narrowed to int here.
		int id = (int) db.insert("equalizer", null, toValues(eq.getName(), eq.getValue()));
		db.close();
		return id;
	}
}
