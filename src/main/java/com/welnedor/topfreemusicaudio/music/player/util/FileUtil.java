/*
 * Deletes the file at a path and returns File.delete's result.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	//删除文件
	public boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
