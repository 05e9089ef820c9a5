package com.welnedor.topfreemusicaudio.music.player.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.welnedor.topfreemusicaudio.music.player.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the songs of the MediaStore on external storage. Songs of 30 seconds or less
 * are left out, as on the album and artist screens.
 */
public class MusicDao {

	private static final String SELECTION = Media.DURATION + " > 30000";
	// The most songs the recently added list shows.
	private static final int RECENT_MAX = 50;

	private Context context;

	public MusicDao(Context context){
		this.context = context;
	}

	//获得所有歌曲, favoriteIds 为收藏歌曲ID, 如 "12,40,"
	public List<Music> getAllMusic(String favoriteIds){
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.DATA, Media.ALBUM_ID, Media.DURATION},
				SELECTION, null, Media.TITLE);
		if(cursor == null){
			return null;
		}
		List<Music> musics = new ArrayList<Music>();
		// The delimiters make "2," match only song 2, not song 12.
		String favorites = "," + favoriteIds;
		while(cursor.moveToNext()){
			Music music = new Music();
			music.setId(cursor.getInt(0));
			music.setTitle(cursor.getString(1));
			music.setArtist(cursor.getString(2));
			music.setData(cursor.getString(3));
			music.setAlbumId(cursor.getInt(4));
			music.setDuration(cursor.getInt(5));
			music.setFolderPath(new File(music.getData()).getParent());
			music.setFavorite(favorites.contains("," + music.getId() + ","));
			musics.add(music);
		}
		cursor.close();
		return musics;
	}

	//最近添加的歌曲ID, 最新的在前
	public int[] getRecentAddMusicIds(){
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[]{Media._ID}, SELECTION, null, Media.DATE_ADDED + " desc");
		if(cursor == null){
			return null;
		}
		int[] ids = new int[Math.min(cursor.getCount(), RECENT_MAX)];
		for(int i = 0; i < ids.length && cursor.moveToNext(); i++){
			ids[i] = cursor.getInt(0);
		}
		cursor.close();
		return ids;
	}

	//从媒体库删除歌曲, 返回删除的行数
	public int deleteMusicByID(int id){
		return context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI,
				Media._ID + "=?", new String[]{String.valueOf(id)});
	}

	//更新歌曲名称
	public void updateMusicTitle(int id, String title){
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, title);
		context.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values,
				Media._ID + "=?", new String[]{String.valueOf(id)});
	}
}
