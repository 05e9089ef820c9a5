/*
 * Finds an album's cover path in MediaStore by album id, or takes a path as given, and decodes the
 * file downsampled by a power of two. The decoded image's longer side ends up below twice the
 * requested size, and no smaller than that size unless the file itself is. Results come wrapped in
 * a SoftReference.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;

import java.lang.ref.SoftReference;

/**
 * Loads album covers from the album art files of the media store. Every method returns null when
 * there is no cover.
 */
public class AlbumPicUtil {

	// Longest side, in pixels, of a list thumbnail and of the player's cover.
	private static final int THUMB_SIZE = 160;
	private static final int PLAY_SIZE = 720;

	//专辑缩略图
	public static SoftReference<Bitmap> getAlbumBitmap(int albumId) {
		return decode(getAlbumArt(albumId), THUMB_SIZE);
	}

	//播放界面的专辑图片
	public static SoftReference<Bitmap> getPlayAlbumBitmap(int albumId) {
		return decode(getAlbumArt(albumId), PLAY_SIZE);
	}

	//歌曲列表头部的专辑图片
	public static SoftReference<Bitmap> getMusicBitmap(String albumArt) {
		return decode(albumArt, PLAY_SIZE);
	}

	//歌手头像
	public static SoftReference<Bitmap> getSingleBitmap(String albumArt) {
		return decode(albumArt, THUMB_SIZE);
	}

	private static String getAlbumArt(int albumId) {
		String albumArt = null;
		// The id is passed as a selection argument for the ? placeholder.
		Cursor cursor = CooApplication.getAppContext().getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Albums.ALBUM_ART},
				MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
		if (cursor != null) {
			// With no matching row the path stays null, which decode turns into a null result.
			if (cursor.moveToFirst()) {
				albumArt = cursor.getString(0);
			}
			cursor.close();
		}
		return albumArt;
	}

	private static SoftReference<Bitmap> decode(String path, int size) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels; an unreadable file leaves
		// outWidth at -1, so the loop never runs and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// e.g. 3000 px at size 720: 3000 / 2 = 1500 and 3000 / 4 = 750 pass, 3000 / 8 = 375 stops,
		// so the sample size is 4 and the image decodes at 750 px.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Null when the file cannot be decoded.
		return bitmap == null ? null : new SoftReference<Bitmap>(bitmap);
	}
}
