package com.welnedor.topfreemusicaudio.music.player.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnedor.topfreemusicaudio.music.player.Activity.EqualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.AppConstants;
import com.welnedor.topfreemusicaudio.music.player.R;

/**
 * The app's own database, holding the search history and the equalizer presets. The ten built-in
 * presets are stored when the database is created, so they take ids 1 to 10.
 */
public class DBHelper extends SQLiteOpenHelper {

	private Context context;

	public DBHelper(Context context){
		super(context, AppConstants.DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table history (id integer primary key autoincrement, songs text)");
		db.execSQL("create table equalizer (id integer primary key autoincrement, name text,"
				+ " band1 integer, band2 integer, band3 integer, band4 integer, band5 integer)");
		String[] names = context.getResources().getStringArray(R.array.preset_name);
		for(int i = 0; i < EqualizerActivity.presetEQ.length; i++){
			db.insert("equalizer", null, EqualizerDao.toValues(names[i], EqualizerActivity.presetEQ[i]));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
