/*
 * Recursively empties a directory, leaving the directory itself in place.
 */
package com.belradex.android.lhbabycare.voice;

import java.io.File;

/**
 * 文件工具
 */
public class Fileuitl {

	/**
	 * 删除文件夹下的所有文件 (文件夹本身保留)
	 */
	public static void deleteAllChildFile(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children go first because a directory that still holds files can't be deleted;
			// failed deletes are ignored.
			if (f.isDirectory()) {
				deleteAllChildFile(f);
			}
			f.delete();
		}
	}
}
