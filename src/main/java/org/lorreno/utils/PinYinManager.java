/*
 * Converts Chinese text to pinyin through one shared instance. Its pinyin4j output format is set
 * once in the constructor: lowercase, no tone marks, and ü written as v. Both public methods walk
 * the text char by char and ask pinyinOf for the first reading, falling back to the char itself
 * when pinyinOf returns null. pinyinOf is synchronized, so threads sharing the instance take turns
 * using the one format object.
 */
package org.lorreno.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）。A character without a reading (letters, digits, signs) is kept as it is;
 * a character with several readings uses the first one.
 */
public class PinYinManager {

	private static final PinYinManager instance = new PinYinManager();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinYinManager() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinYinManager getInstance() {
		return instance;
	}

	/** 全拼，小写连写，如 "张三" -> "zhangsan"；null 为 "" */
	public String getFullPinYin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = pinyinOf(c);
			// Chars without a reading are lowercased so the result stays all lowercase: "张A" gives
			// "zhanga".
			sb.append(py == null ? String.valueOf(c).toLowerCase() : py);
		}
		return sb.toString();
	}

	/** 每个字的首字母，大写，如 "张三" -> "ZS"；null 为 "" */
	public String getFirstPinYin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = pinyinOf(c);
			// A char without a reading is kept whole, and the final toUpperCase covers it too:
			// "张a1" gives "ZA1".
			if (py == null) {
				sb.append(c);
			} else if (py.length() > 0) {
				sb.append(py.charAt(0));
			}
		}
		return sb.toString().toUpperCase();
	}

	private synchronized String pinyinOf(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (all != null && all.length > 0) {
				return all[0];
			}
		} catch (Exception e) {
			// 无法转换的字符按原样保留
		}
		return null;
	}
}
