/*
 * Reads and writes MediaStore's external audio playlists and their member rows through the
 * context's ContentResolver. init makes sure a playlist named "Favorites" exists, and
 * getAllSongList rebuilds the shared CooApplication.songLists with each playlist's id, name and
 * member count, putting Favorites first. deleteMusicPlay walks that shared list, so getAllSongList
 * must have filled it beforehand. The other methods insert, rename or delete playlists, and add,
 * remove, list or check member songs, each selecting rows by playlist id and audio id.
 */
package com.welnedor.topfreemusicaudio.music.player.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Audio.Playlists.Members;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;

import java.util.ArrayList;

public class SongListDao {
	
	private Context context;
	
	public SongListDao(Context context){
		this.context = context;
	}
	
	//判断是否存在 favorites 歌单，如果没有则添加
	public void init(){
		// The one-element array is both the selection argument of the count query and, through
		// args[0], the name given to the playlist that is inserted when no match is found.
		String[] args = {"Favorites"};//必须存在的收藏歌单
		//检索歌单表中是否存在收藏歌单
		Cursor cursor = context.getContentResolver().query(
				 Playlists.EXTERNAL_CONTENT_URI ,
                new String[]{
                        "count(*)"
                },
                Playlists.NAME + "=?",
                args, null);
		// If the cursor has no row, count stays 0 and the playlist is inserted. A null cursor
		// skips both the check and the insert.
		int count = 0;
		if(cursor != null){
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			if(count <= 0){
				//插入收藏歌单
				ContentValues values = new ContentValues();
				values.put(Playlists.NAME, args[0]);
				values.put(Playlists.DATE_ADDED, System.currentTimeMillis());
				values.put(Playlists.DATE_MODIFIED, System.currentTimeMillis());
				context.getContentResolver().insert(Playlists.EXTERNAL_CONTENT_URI, values);
			}
			cursor.close();
		}
	}
	
	//获得所有歌单列表
	public void getAllSongList(){
		// An existing list is cleared rather than replaced, so the same list object is refilled on
		// each call.
		if(CooApplication.songLists == null){
			CooApplication.songLists = new ArrayList<SongList>();
		}else{
			CooApplication.songLists.clear();
		}
		Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
				new String[]{Playlists._ID,Playlists.NAME},
				null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				SongList songList = new SongList();
				int id = cursor.getInt(cursor.getColumnIndex(Playlists._ID));
				songList.setId(id);
				String name = cursor.getString(cursor.getColumnIndex(Playlists.NAME));
				songList.setTitle(name);
				
				//获得当前歌单下的歌曲数量
				Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", songList.getId());
				// The member count is the number of rows returned. If this query returns null,
				// songCounts is left at whatever SongList starts with.
				Cursor count_cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
				if(count_cursor != null){
					songList.setSongCounts(count_cursor.getCount());
					count_cursor.close();
				}

				// Favorites is swapped into index 0 by appending the current first item and
				// overwriting slot 0. For example, rows A, B, Favorites give [A,B], then [A,B,A],
				// then [Favorites,B,A]. If Favorites is the first row, the size check sends it to
				// the plain add, and it lands at index 0 anyway.
				if(songList.getTitle()!=null&&songList.getTitle().equals("Favorites")&&CooApplication.songLists.size()>=1){//添加收藏歌单到列表第一项
					CooApplication.songLists.add(CooApplication.songLists.get(0));
					CooApplication.songLists.set(0, songList);
				}else {
					CooApplication.songLists.add(songList);
				}
			}
			cursor.close();
		}
	}
	
	//获得收藏歌单中的音乐ID，以逗号分隔
	public String getFavoriteMusicsID(){
		// Every ID is followed by a comma, so IDs 5 and 9 give "5,9,". A Favorites playlist that
		// is missing or has no songs gives an empty string.
		StringBuilder favoriteIDs = new StringBuilder();
		String[] args = new String[]{"_id"};
		Cursor cursor = context.getContentResolver().query(
				Playlists.EXTERNAL_CONTENT_URI,
				args, Playlists.NAME + "=?", new String[]{"Favorites"}, null);
		if(cursor != null){
			// When several playlists share the name Favorites, only the first row returned is
			// read.
			if(cursor.moveToFirst()){
				//检索收藏歌单中的歌曲
				int id = cursor.getInt(0);
				Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
				Cursor memberCursor = context.getContentResolver().query(uri, new String[]{Members.AUDIO_ID}, Members.PLAYLIST_ID+"=?", new String[]{String.valueOf(id)}, null);
				if(memberCursor != null){
					while(memberCursor.moveToNext()){
						favoriteIDs.append(memberCursor.getInt(0)).append(",");
					}
					memberCursor.close();
				}
			}
			cursor.close();
		}
		return favoriteIDs.toString();
	}
	
	//更新歌单名称
	public void updateTitle(int id,String title){
		ContentValues values = new ContentValues();
		values.put(Playlists.NAME, title);
		// Only the row whose _ID equals id is renamed. An unknown id changes nothing.
		context.getContentResolver().update(Playlists.EXTERNAL_CONTENT_URI, values, Playlists._ID+"=?", new String[]{String.valueOf(id)});
	}
	
	//删除歌单
	public void deletePlayList(int playListID){
		context.getContentResolver().delete(Playlists.EXTERNAL_CONTENT_URI,
				Playlists._ID + "=?", new String[]{String.valueOf(playListID)});
	}
	
	//获得歌单中的所有歌曲ID
	public int[] getPlayListMusicIDs(int playListID){
		// The result stays null if the query returns no cursor. An empty playlist yields a
		// zero-length array instead.
		int[] ids = null;
		String[] args = new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};
		Cursor playList_cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playListID),
				args,
				MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?",
				new String[]{String.valueOf(playListID)},null);
		if(playList_cursor!=null){
			// The array is sized from the row count before iterating, so each row fills exactly
			// one slot, in query order.
			ids = new int[playList_cursor.getCount()];
			int count = 0;
			while(playList_cursor.moveToNext()){
				ids[count] = playList_cursor.getInt(0);
				count++;
			}
			playList_cursor.close();
		}
		return ids;
	}
	
	
	//添加歌单
	public int insert(String title){
		ContentValues values = new ContentValues();
		values.put(Playlists.NAME, title);
		values.put(Playlists.DATE_ADDED, System.currentTimeMillis());
		values.put(Playlists.DATE_MODIFIED, System.currentTimeMillis());
		Uri uri = context.getContentResolver().insert(Playlists.EXTERNAL_CONTENT_URI, values);
		// The method returns 0 when the new row can't be read back.
		int playlistID = 0;
		//查询新歌单对应的ID
		Cursor cursor = context.getContentResolver().query(uri, new String[]{Playlists._ID}, null, null, null);
		if(cursor != null){
			if(cursor.moveToNext()){
				playlistID = cursor.getInt(0);
			}
			cursor.close();
		}
		return playlistID;
	}
	
	//当前歌曲从歌单中移除
	public void removeMusicFromPlay(int musicID,int playListID){
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
		// This deletes every member row pairing this song with this playlist. If there is no such
		// row, nothing changes.
		context.getContentResolver().delete(uri,
				Members.AUDIO_ID + "=? and " + Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(musicID),String.valueOf(playListID)});
	}
	
	//添加当前歌曲到指定歌单
	public void addMusicToPlay(int musicID,int playListID){
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
		ContentValues values = new ContentValues();
		values.put(Members.AUDIO_ID, musicID);
		values.put(Members.PLAYLIST_ID, playListID);
		values.put(Members.PLAY_ORDER, musicID);
		context.getContentResolver().insert(uri, values);
	}
	
	//将某首指定歌曲从某一歌单中移除
	public boolean deleteMusicPlayOne(int musicID,int playID){
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playID);
		int deletedRows = context.getContentResolver().delete(uri, Members.AUDIO_ID + " = ? and " + Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID),String.valueOf(playID)});
		// The result is true when at least one member row matched both IDs and was deleted.
		return deletedRows > 0 ;
	}
	
	//从所有歌单中移除某首指定的歌曲
	public void deleteMusicPlay(int musicID){
		// This uses the cached CooApplication.songLists, so the playlists must have been loaded by
		// getAllSongList. The size is read once, before the loop.
		int size = CooApplication.songLists.size();
		for(int i=0;i<size;i++){
			int playListID = CooApplication.songLists.get(i).getId();
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
			// Matching rows are queried before the delete, so the cached count is reduced only for
			// playlists that held the song. The count drops by exactly one per playlist, even if
			// several rows matched.
			Cursor playListCursor = context.getContentResolver().query(uri, new String[]{Members._ID}, Members.AUDIO_ID + " = ? and " + Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID),String.valueOf(playListID)}, null);
			context.getContentResolver().delete(uri, Members.AUDIO_ID + " = ? and " + Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID),String.valueOf(playListID)});
			if(playListCursor.getCount()>0){
				int count = CooApplication.songLists.get(i).getSongCounts() - 1;
				CooApplication.songLists.get(i).setSongCounts(count);
			}
			playListCursor.close();
		}
	}
	
	//查询歌单中是否存在指定歌曲
	public boolean checkPlayMusicExits(int musicID,int playListID){
		boolean isExits = false;
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
		// With a count(*) projection the cursor holds a single row whose first column is the
		// number of matching members.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"count(*)"}, Members.AUDIO_ID + " = ? and " + Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID),String.valueOf(playListID)}, null);
		if(cursor != null){
			int count = 0;
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
			isExits = count>0?true:false;
			cursor.close();
		}
		return isExits;
	}

}
