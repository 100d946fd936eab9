/*
 * Parses server time strings into Date and formats millisecond times with Locale.CHINA patterns.
 * parse tries the numeric form first and then each pattern in order. reformat and changeToLong
 * build on parse and fall back to the input text or 0 when it fails. formatTimeStampStringExtend
 * picks a relative wording by comparing a millisecond time with now and with the start of today. A
 * new SimpleDateFormat is made on every call, so no formatter is shared between calls.
 */
package org.lorreno.utils;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。Server times are read in the forms "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
 * "yyyy-MM-dd" (also with '/' or 'T'), or as a number of seconds or milliseconds since 1970.
 */
public class TimeUtils {

	/**
	 * The longest pattern comes first. Parsing with a ParsePosition ignores trailing text, so
	 * trying "yyyy-MM-dd" first would accept "2015-06-01 12:30" and lose the time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 解析服务器时间，失败时返回 null */
	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// "2015/06/01T12:30" becomes "2015-06-01 12:30" before any pattern is tried.
		String s = text.trim().replace('/', '-').replace('T', ' ');
		if (s.matches("\\d{9,}")) {
			// Only strings of nine or more digits count as numbers, so "20150601" falls through to
			// the patterns. "1433131200" is below 10^11 and is taken as seconds, so it is
			// multiplied by 1000. A 13-digit value is taken as milliseconds as it is.
			long n = Long.parseLong(s);
			// 10 位左右为秒
			return new Date(n < 100000000000L ? n * 1000 : n);
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			// Non-lenient parsing rejects impossible fields such as month 13 instead of rolling
			// them over into the next year.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(s, pos);
			// 允许尾部的毫秒等多余部分，如 "2015-06-01 12:30:00.0"
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/** 当前时刻 "HH:mm" */
	public static String getCurrentTime2() {
		return format("HH:mm", System.currentTimeMillis());
	}

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/** 毫秒时间转 "yyyy-MM-dd" */
	public static String getTime2(long timeInMillis) {
		return format("yyyy-MM-dd", timeInMillis);
	}

	/** 服务器时间按 pattern 重写；无法解析时原样返回 */
	private static String reformat(String pattern, String time) {
		Date date = parse(time);
		// A null input gives "" rather than null.
		return date == null ? (time == null ? "" : time) : format(pattern, date.getTime());
	}

	/** 服务器时间转 "yyyy-MM-dd HH:mm" */
	public static String getFormatStringTime(String time) {
		return reformat("yyyy-MM-dd HH:mm", time);
	}

	/** 服务器时间转 "MM-dd HH:mm" */
	public static String getFormatStringTime2(String time) {
		return reformat("MM-dd HH:mm", time);
	}

	/** 日期分组标题 "yyyy-MM-dd"，同一天的时间得到同一文字 */
	public static String setDateToShow2(String time) {
		return reformat("yyyy-MM-dd", time);
	}

	/** 服务器时间转毫秒，无法解析时为 0 */
	public static long changeToLong(String time) {
		Date date = parse(time);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 动态的时间文字：一分钟内"刚刚"，一小时内"N分钟前"，今天"N小时前"，昨天"昨天 HH:mm"，
	 * 今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"；0（未知）为 ""。
	 */
	public static String formatTimeStampStringExtend(Context context, long when) {
		// Any non-positive time counts as unknown.
		if (when <= 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		long diff = now - when;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long todayStart = today.getTimeInMillis();
		// The diff >= 0 checks keep future times out of the relative wordings. For example, 90
		// minutes ago fails the first two tests and, if still today, gives "1小时前" because the
		// hours are truncated.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		if (diff >= 0 && when >= todayStart) {
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		// The window runs from the start of yesterday up to the start of today. A future time
		// later today fails both this test and the hour test, and so falls through to "MM-dd
		// HH:mm".
		if (when >= todayStart - 24 * 60 * 60 * 1000L && when < todayStart) {
			return "昨天 " + format("HH:mm", when);
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", when);
		}
		return format("yyyy-MM-dd HH:mm", when);
	}
}
