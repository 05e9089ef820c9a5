package com.welnedor.topfreemusicaudio.music.player.util;

import com.welnedor.topfreemusicaudio.music.player.entity.Lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds and reads .lrc lyric files. Lines look like "[01:02.50]text"; a line may carry several
 * time tags, and tags without a time, such as "[ar:...]", are skipped.
 */
public class LrcRead {

	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	//查找已保存的歌词, 没有时返回 null
	public String findLyric(String title) {
		File file = new File(SystemUtil.BASE_LYRIC_PATH + lyricName(title));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	// The name a lyric is kept under in BASE_LYRIC_PATH, e.g. "Hello" gives "hello.lrc".
	static String lyricName(String title) {
		return title.toLowerCase(Locale.US) + ".lrc";
	}

	//读取歌词, 按时间排序
	public List<Lyric> Read(String path) throws FileNotFoundException, IOException {
		List<Lyric> lyrics = new ArrayList<Lyric>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// A file saved with a byte order mark starts with U+FEFF before the first tag.
			if (line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			Matcher m = TIME_TAG.matcher(line);
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			// The time tags must follow each other at the start of the line.
			while (m.find() && m.start() == end) {
				int time = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
				String fraction = m.group(3);
				if (fraction != null) {
					// ".5" is 500 ms, ".50" is 500 ms and ".500" is 500 ms.
					time += Integer.parseInt((fraction + "00").substring(0, 3));
				}
				times.add(time);
				end = m.end();
			}
			String text = line.substring(end).trim();
			for (int time : times) {
				Lyric lyric = new Lyric();
				lyric.setLyricTime(time);
				lyric.setLyric(text);
				lyrics.add(lyric);
			}
		}
		reader.close();
		Collections.sort(lyrics, new Comparator<Lyric>() {
			@Override
			public int compare(Lyric l1, Lyric l2) {
				return l1.getLyricTime() - l2.getLyricTime();
			}
		});
		return lyrics;
	}
}
