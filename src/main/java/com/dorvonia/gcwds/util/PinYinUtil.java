package com.dorvonia.gcwds.util;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Locale;

/**
 * Pinyin initials for indexing names by letter.
 *
 * GB2312's first level (3755 common characters, rows 16 to 55) is ordered by pinyin, so the first
 * character of each initial letter bounds a range of codes: 啊 (1601) starts A, 芭 (1637) starts B,
 * and so on up to 座 (5589), the last. Other Chinese characters (the second level, traditional
 * forms) are placed with a Chinese Collator against the same boundary characters; where the
 * collator knows no pinyin order for them they get '#'.
 */
public class PinYinUtil {

	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/** Row/position code (row * 100 + position) of the first character of each letter. */
	private static final int[] GB2312_BOUNDARIES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249 };

	/** The characters at those codes. */
	private static final String BOUNDARY_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

	/** The last character of the first level. */
	private static final String LAST_CHAR = "座";

	private static final int GB2312_LAST = 5589;

	private static Charset gb2312;

	private static Collator collator;

	private static synchronized Charset gb2312() {
		if (gb2312 == null) {
			gb2312 = Charset.forName("GB2312");
		}
		return gb2312;
	}

	private static synchronized Collator collator() {
		if (collator == null) {
			collator = Collator.getInstance(Locale.CHINA);
		}
		return collator;
	}

	/**
	 * The initials of the text in upper case, one per character: "张三" gives "ZS", "Tom" gives
	 * "TOM", "3D" gives "#D". A Latin letter stands for itself; a Chinese character for its pinyin
	 * initial; anything else is '#'. Null gives "".
	 */
	public static String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			sb.append(getInitial(text.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * The index letter of one character, 'A' to 'Z' or '#'.
	 */
	private static char getInitial(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
			return '#';
		}
		int code = gb2312Code(c);
		if (code >= GB2312_BOUNDARIES[0] && code <= GB2312_LAST) {
			for (int i = GB2312_BOUNDARIES.length - 1; i >= 0; i--) {
				if (code >= GB2312_BOUNDARIES[i]) {
					return LETTERS[i];
				}
			}
		}
		return collatedInitial(c);
	}

	/**
	 * Row * 100 + position of the character in GB2312, or -1 when GB2312 has no such character.
	 */
	private static int gb2312Code(char c) {
		byte[] bytes = String.valueOf(c).getBytes(gb2312());
		if (bytes.length != 2) {
			return -1;
		}
		return ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
	}

	private static char collatedInitial(char c) {
		Collator collator = collator();
		String s = String.valueOf(c);
		if (collator.compare(s, String.valueOf(BOUNDARY_CHARS.charAt(0))) < 0
				|| collator.compare(s, LAST_CHAR) > 0) {
			return '#';
		}
		for (int i = BOUNDARY_CHARS.length() - 1; i >= 0; i--) {
			if (collator.compare(s, String.valueOf(BOUNDARY_CHARS.charAt(i))) >= 0) {
				return LETTERS[i];
			}
		}
		return '#';
	}
}
