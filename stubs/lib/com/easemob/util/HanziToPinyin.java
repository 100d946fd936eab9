/*
 * Stand-in for the Easemob chat SDK: turns text into tokens, one per character; a Chinese character's
 * target is its toneless lower-case pinyin (by pinyin4j), any other character stays as it is.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin sInstance = new HanziToPinyin();

	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i++) {
			String[] pinyins;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(input.charAt(i), format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyins = null;
			}
			tokens.add(new Token(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(input.charAt(i))));
		}
		return tokens;
	}
}
