// Stand-in for Android's media store (authority "media"), which Robolectric lacks; not the real MediaProvider.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the external volume's songs, albums, artists and playlists in SQLite. Selections and
 * projections are run as SQLite reads them, so "count(*)" columns and a selection that closes
 * the WHERE clause to add a GROUP BY work as on the legacy provider.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, PLAYLISTS = 5, PLAYLIST_ID = 6, MEMBERS = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the external volume's audio paths are registered, so any other media URI, the
		// internal volume's included, throws from match below, where the device's media store
		// answers them.
		MATCHER.addURI("media", "external/audio/media", MEDIA);
		MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/artists", ARTISTS);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}
	private static final String[] TABLES = {null, "audio", "audio", "albums", "artists", "playlists", "playlists", "audio_playlists_map"};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The null database name gives SQLite an in-memory database, so every row is lost whenever
		// the provider is created again, unlike the device's media store, which keeps its database
		// on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
						+ " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
						+ " date_added INTEGER, date_modified INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, artist TEXT, artist_id INTEGER, album_art TEXT)");
				db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, count(*) AS number_of_tracks,"
						+ " count(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
						+ " date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
						+ " playlist_id INTEGER, play_order INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int match = match(uri);
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : join(projection)).append(" FROM ").append(TABLES[match]);
		sql.append(" WHERE (").append(where(uri, match, selection)).append(")");
		if (sortOrder != null) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), args);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues(values);
		if (match == MEMBERS) {
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		} else if (match == MEDIA) {
			values.put("artist_id", idOf(db, "artist_ids", "artist", values.getAsString("artist"), null));
			values.put("album_id", idOf(db, "albums", "album", values.getAsString("album"), values.getAsString("artist")));
			db.execSQL("UPDATE albums SET artist_id=? WHERE _id=?", new Object[]{values.get("artist_id"), values.get("album_id")});
		}
		long id = db.insert(TABLES[match], null, values);
		notifyChange(uri);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[match], values, where(uri, match, selection), args);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(uri, match, selection);
		// As on the device, removing a song or a playlist also drops its playlist entries.
		if (match == MEDIA || match == MEDIA_ID) {
			db.delete("audio_playlists_map", "audio_id IN (SELECT _id FROM audio WHERE " + where + ")", args);
		} else if (match == PLAYLISTS || match == PLAYLIST_ID) {
			db.delete("audio_playlists_map", "playlist_id IN (SELECT _id FROM playlists WHERE " + where + ")", args);
		}
		int count = db.delete(TABLES[match], where, args);
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// This stub always returns null, where the device's media store returns a MIME type for
		// each of these audio URIs.
		return null;
	}

	/**
	 * Records an album's cover, as the scanner does when it finds one beside the songs.
	 */
	public void setAlbumArt(String album, String path) {
		ContentValues values = new ContentValues();
		values.put("album_art", path);
		helper.getWritableDatabase().update("albums", values, "album=?", new String[]{album});
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String where(Uri uri, int match, String selection) {
		String where = selection == null || selection.trim().isEmpty() ? "1" : selection;
		if (match == MEDIA_ID || match == PLAYLIST_ID) {
			where = "_id=" + ContentUris.parseId(uri) + " AND (" + where + ")";
		} else if (match == MEMBERS) {
			where = "playlist_id=" + Long.parseLong(uri.getPathSegments().get(3)) + " AND (" + where + ")";
		}
		return where;
	}

	private static long idOf(SQLiteDatabase db, String table, String column, String value, String artist) {
		Cursor cursor = db.rawQuery("SELECT _id FROM " + table + " WHERE " + column + "=?", new String[]{value});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(column, value);
		if (artist != null) {
			values.put("artist", artist);
		}
		return db.insert(table, null, values);
	}

	private void notifyChange(Uri uri) {
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
	}

	private static String join(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			sb.append(sb.length() == 0 ? "" : ", ").append(column);
		}
		return sb.toString();
	}
}
