/*
 * Both public methods pass a cache directory from the Context to one recursive helper that empties
 * it depth-first.
 */
package com.zalrador.activity.workteam;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存（设置页）
 */
public class FileUtils {

	/** 清空内部缓存目录（/data/data/包名/cache） */
	public static void deleteCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清空外部缓存目录（Android/data/包名/cache），没有外部存储时不做事 */
	public static void deleteCacheData(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	// 删除目录里的内容，目录本身保留
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// listFiles returns null on an I/O error, and that case is treated as having nothing to
		// delete.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// A subdirectory is emptied before its own delete call because File.delete cannot
				// remove a non-empty directory; failed deletes are not reported.
				deleteContents(child);
			}
			child.delete();
		}
	}
}
