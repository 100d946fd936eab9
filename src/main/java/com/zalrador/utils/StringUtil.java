/*
 * Small string helpers: blank checks, MD5 hex digests, mobile-number and date validation, random
 * mid-tone colors, meeting-state labels and comment lines with colored names. isBlank is the check
 * BaseLoginUtil, DownloadUtil and SharedPreferencesUtil use on stored and server values.
 */
package com.zalrador.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	// 11位手机号，以1开头
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	// 评论里人名的颜色
	private static final int NAME_COLOR = 0xff3c5a96;
	/**
	 * One shared generator, used by randomColor.
	 */
	private static final Random random = new Random();

	/**
	 * null, "", white space and the text "null" count as blank. Values read from a server map go
	 * through String.valueOf, which turns a missing field into "null".
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		// Trimming first makes " null " count as blank too.
		String s = str.trim();
		return s.length() == 0 || "null".equals(s);
	}

	/** 32 位小写 MD5（UTF-8） */
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask b & 0xff turns a negative byte into 0..255, so -1 prints as "ff"; each
				// byte gives two digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.e("StringUtil", "Md5:" + e.getMessage());
			return "";
		}
	}

	/** 11位以1开头的手机号 */
	public static boolean isMobileNum(String mobile) {
		// mobile must not be null; " 10000000000 " matches after trimming, while "12345" does not.
		return MOBILE.matcher(mobile.trim()).matches();
	}

	/** 整个字符串按 format 能解析成日期时返回 true */
	public static boolean isDate(String str, String format) {
		if (isBlank(str) || format == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(str.trim(), pos);
		// The end index check rejects trailing text: a date with one extra character after it
		// parses, but the index stops one short of the length, giving false.
		return date != null && pos.getIndex() == str.trim().length();
	}

	/** 随机的不透明颜色，各分量取中间段，避免太浅或太深 */
	public static int randomColor() {
		// nextInt(176) gives 0..175, so each channel is 40..215.
		return Color.rgb(40 + random.nextInt(176), 40 + random.nextInt(176), 40 + random.nextInt(176));
	}

	/**
	 * 会议状态：0 未开始，1 已开始，2 已结束，-1 已作废（与会议列表的状态菜单同序）。
	 */
	public static CharSequence getMeetingState(int state) {
		switch (state) {
		case 0:
			return "未开始";
		case 1:
			return "已开始";
		case 2:
			return "已结束";
		case -1:
			return "已作废";
		default:
			return "";
		}
	}

	/** "name回复replyName"，两个名字着色 */
	public static CharSequence formatCommentTextColor2(String name, String replyName) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		appendColored(sb, name == null ? "" : name);
		sb.append("回复");
		appendColored(sb, replyName == null ? "" : replyName);
		return sb;
	}

	private static void appendColored(SpannableStringBuilder sb, String text) {
		int start = sb.length();
		sb.append(text);
		// Exclusive bounds keep the color from spreading to text appended later, such as "回复".
		sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
