/*
 * Gives the app's database, log and media cache folders, creating the first two when they are
 * absent, and checks attachment files. getTotalFolderSize walks a folder tree through sizeOf and
 * sums the file sizes, and FormetFileSize turns that byte count into a label.
 */
package com.zalrador.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用的目录和文件大小
 */
public class FileUtil {

	/** 数据库目录，以分隔符结尾；目录不存在时创建 */
	public static String getDbPath(Context context) {
		// "db" is only a probe name; its parent is the app's databases folder.
		File dir = context.getDatabasePath("db").getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * True when path names an existing file. With allowEmpty false a zero-byte file does not count,
	 * so a half-written copy is made again.
	 */
	public static boolean isValidAttach(String path, boolean allowEmpty) {
		File file = new File(path);
		return file.isFile() && (allowEmpty || file.length() > 0);
	}

	/** 日志目录（不以分隔符结尾） */
	public static String getLogCachePath(Context context) {
		File dir = new File(context.getFilesDir(), "log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 图片等缓存所在目录：有外部缓存目录时用它（图片加载库的磁盘缓存在那里），否则用内部缓存目录。
	 */
	public static String getMediaCachePath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/** 目录下所有文件的字节数之和；path 是文件时返回其大小，不存在时为 0 */
	public static long getTotalFolderSize(String path) {
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for an unreadable folder, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** 字节数转为 B/KB/MB/GB，保留两位小数，例如 1536 -> "1.50KB" */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Negative counts also print as "0B".
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			// For example, 5242880 / 1048576 = 5.0 gives "5.00MB".
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
