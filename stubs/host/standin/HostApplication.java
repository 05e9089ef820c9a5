// Stand-in for the device the app runs on: Robolectric starts this instead of a phone, named in robolectric.properties.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.WelcomeActivity;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one place where the host is set up, for the start and every test, before the app's own
 * onCreate: the media store stand-in, the sample library copied onto external storage and
 * indexed as the media scanner would, the players' durations and the
 * ad server stand-in; and the launch, for the same. It also clears the app's static player state and worker pool that a previous run left.
 */
public class HostApplication extends CooApplication {

	public static MediaStoreProvider mediaStore;
	// One ad server for the whole run, since SyncConstants reads its address once.
	public static AdServer adServer;
	private static String adBase;

	@Override
	public void onCreate() {
		try {
			if (adServer == null) {
				adServer = new AdServer();
				adBase = adServer.start();
			}
			System.setProperty("ads.server", adBase);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mediaPlayer = null;
		musicList = null;
		allMusicList = null;
		songLists = null;
		currentPosition = 0;
		// A worker that a previous run left blocked would keep the pool busy for idle().
		ThreadExecutorUtil.shutdown();
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		try {
			long time = System.currentTimeMillis() / 1000 - 3600;
			for (File song : copy(new File("stubs/library"), Environment.getExternalStorageDirectory())) {
				scan(song, time += 60);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	private static File[] copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		Arrays.sort(files);
		File[] songs = new File[0];
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdirs();
				File[] inner = copy(f, target);
				File[] all = Arrays.copyOf(songs, songs.length + inner.length);
				System.arraycopy(inner, 0, all, songs.length, inner.length);
				songs = all;
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				if (target.getName().endsWith(".wav")) {
					songs = Arrays.copyOf(songs, songs.length + 1);
					songs[songs.length - 1] = target;
				}
			}
		}
		return songs;
	}

	/**
	 * Indexes one WAV file from its own header: title, artist and album from the LIST/INFO chunk,
	 * duration from the data size. A cover.png beside it becomes its album's art.
	 */
	private void scan(File song, long dateAdded) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, song.getName());
		values.put(MediaStore.Audio.Media.TITLE, song.getName().replaceFirst("\\.wav$", ""));
		values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, dateAdded);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
		DataInputStream in = new DataInputStream(new FileInputStream(song));
		try {
			in.skipBytes(12);
			int byteRate = 0;
			while (in.available() > 0) {
				String id = new String(readBytes(in, 4), "US-ASCII");
				int size = Integer.reverseBytes(in.readInt());
				if (id.equals("fmt ")) {
					in.skipBytes(8);
					byteRate = Integer.reverseBytes(in.readInt());
					in.skipBytes(size - 12);
				} else if (id.equals("LIST")) {
					in.skipBytes(4);
					for (int left = size - 4; left > 0; ) {
						String key = new String(readBytes(in, 4), "US-ASCII");
						int length = Integer.reverseBytes(in.readInt());
						String text = new String(readBytes(in, length), "UTF-8").replace("\0", "");
						left -= 8 + length;
						if (key.equals("INAM")) values.put(MediaStore.Audio.Media.TITLE, text);
						if (key.equals("IART")) values.put(MediaStore.Audio.Media.ARTIST, text);
						if (key.equals("IPRD")) values.put(MediaStore.Audio.Media.ALBUM, text);
					}
				} else if (id.equals("data")) {
					values.put(MediaStore.Audio.Media.DURATION, (int) (size * 1000L / byteRate));
					in.skipBytes(size);
				} else {
					in.skipBytes(size);
				}
			}
		} finally {
			in.close();
		}
		getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		File cover = new File(song.getParentFile(), "cover.png");
		if (cover.exists()) {
			mediaStore.setAlbumArt(values.getAsString(MediaStore.Audio.Media.ALBUM), cover.getAbsolutePath());
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(values.getAsInteger(MediaStore.Audio.Media.DURATION), 0));
	}

	private static byte[] readBytes(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/**
	 * Starts the app as the launcher does, grants the storage permissions that WelcomeActivity
	 * asks for, and runs until it opens MainActivity, which is returned created and resumed.
	 */
	public static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
		if (request != null) {
			// The request itself is a started activity; MainActivity's start comes after it.
			shadowOf(app).clearNextStartedActivities();
			shadowOf(app).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent main = shadowOf(app).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		idle();
		return controller;
	}

	/**
	 * Runs the main looper, 50 ms of the app's clock a step, and lets the app's worker threads
	 * run, until the condition holds or ten seconds pass.
	 */
	public static boolean runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Runs the main looper until the app's worker pool has nothing queued or running.
	 */
	public static void idle() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadExecutorUtil.getInstance();
		runUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
	}
}
