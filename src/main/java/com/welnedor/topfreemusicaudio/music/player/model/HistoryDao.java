/*
 * Each call opens the database through DBHelper and closes it before returning. Only the song
 * title is stored for each search. Rows come back as History objects, newest first, because
 * autoincrement ids grow with every insert.
 */
package com.welnedor.topfreemusicaudio.music.player.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnedor.topfreemusicaudio.music.player.entity.History;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;

import java.util.LinkedList;

/**
 * Data access for the search history in the app's database.
 */
public class HistoryDao {

	private DBHelper helper;

	public HistoryDao(Context context){
		helper = new DBHelper(context);
	}

	//获得所有搜索记录, 最新的在前
	public LinkedList<History> getAllHistory(){
		LinkedList<History> histories = new LinkedList<History>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id, songs from history order by id desc", null);
		while(cursor.moveToNext()){
			History history = new History();
			history.setId(cursor.getInt(0));
			history.setSongs(cursor.getString(1));
			// Appending in the query's descending order keeps the newest entry at the head of the
			// list.
			histories.add(history);
		}
		cursor.close();
		db.close();
		return histories;
	}

	//添加搜索记录, 返回新记录的ID, 失败时为 -1
	public int insertHistory(Music music){
		ContentValues values = new ContentValues();
		// Only the title is kept; the table has no unique constraint, so the same title can be
		// stored more than once.
		values.put("songs", music.getTitle());
		SQLiteDatabase db = helper.getWritableDatabase();
		int id = (int) db.insert("history", null, values);
		db.close();
		return id;
	}

	//删除搜索记录
	public void deleteHistory(int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("history", "id=?", new String[]{String.valueOf(id)});
		db.close();
	}
}
