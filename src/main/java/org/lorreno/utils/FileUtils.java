package org.lorreno.utils;

import java.io.File;

/**
 * 文件操作。Paths may be given in the "file://" form as well.
 */
public class FileUtils {

	private static File toFile(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return new File(path);
	}

	/** 删除文件；文件不存在时返回 false */
	public static boolean deleteFile(String path) {
		File file = toFile(path);
		// isFile keeps directories from being deleted here; they return false.
		return file != null && file.isFile() && file.delete();
	}

	public static boolean isFileExist(String path) {
		File file = toFile(path);
		return file != null && file.exists();
	}

	/** 目录 dir 下的文件 name，目录不存在时先创建 */
	public static File getFilePath(String dir, String name) {
		File folder = toFile(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	/** 文件字节数，不存在时为 0 */
	public static long getFileSize(String path) {
		File file = toFile(path);
		if (file == null || !file.isFile()) {
			return 0;
		}
		return file.length();
	}
}
