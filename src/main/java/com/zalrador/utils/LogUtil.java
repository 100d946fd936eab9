/*
 * Records uncaught exceptions. init stores the log folder and wraps the default handler once. On a
 * crash the handler appends a timestamped trace to crash.log, then passes the throwable to the
 * handler that was in place before, so the usual crash handling still runs.
 */
package com.zalrador.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获的异常追加到日志目录的 crash.log，再交给原来的处理器。
 */
public class LogUtil {

	private static final String TAG = "LogUtil";
	/**
	 * Volatile because the crashing thread reads it, not the thread that called init.
	 */
	private static volatile String logDir;
	private static boolean installed = false;

	/**
	 * Sets the log folder (FileUtil.getLogCachePath) and installs the handler once per process; a
	 * later call only moves the folder.
	 */
	public static synchronized void init(Context context) {
		logDir = FileUtil.getLogCachePath(context);
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeCrash(thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static void writeCrash(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try {
			// The true argument opens the file in append mode, so traces from earlier crashes are
			// kept.
			pw = new PrintWriter(new FileWriter(new File(logDir, "crash.log"), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
					+ " thread " + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
		} catch (Exception e) {
			Logger.e(TAG, "writeCrash:" + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
