package com.welnedor.topfreemusicaudio.music.player.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Searches folders for a song's .lrc file. A match is copied into SystemUtil.BASE_LYRIC_PATH, so
 * LrcRead.findLyric finds it from then on. The found path is kept per thread, since the scan and
 * the player search at the same time, until clearLyricPath clears it.
 */
public class LrcFileUtil {

	private static ThreadLocal<String> lyricPath = new ThreadLocal<String>();

	/**
	 * Searches dir and its subfolders for a file named name + ".lrc", ignoring case. name is the
	 * song's title and artist joined by "_", so the title is the part before the last "_".
	 */
	public static void getLrcFile(File dir, String name) {
		File found = search(dir, name + ".lrc");
		if (found != null) {
			lyricPath.set(found.getAbsolutePath());
			try {
				copy(found, new File(SystemUtil.BASE_LYRIC_PATH
						+ LrcRead.lyricName(name.substring(0, name.lastIndexOf('_')))));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static File search(File dir, String fileName) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File found = search(f, fileName);
				if (found != null) {
					return found;
				}
			} else if (f.getName().toLowerCase(Locale.US).equals(fileName)) {
				return f;
			}
		}
		return null;
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	public static String getLyricPath() {
		return lyricPath.get();
	}

	public static void clearLyricPath() {
		lyricPath.remove();
	}
}
