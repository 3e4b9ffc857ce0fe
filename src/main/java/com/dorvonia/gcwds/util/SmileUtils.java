package com.dorvonia.gcwds.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.UnitHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emotions in chat text. A message carries an emotion as a text token, "[ee_1]" to "[ee_60]", one
 * per drawable of the same name. Each token is a public static field named after its drawable, so
 * the emotion grid can look the token up by the drawable's name.
 */
public class SmileUtils {

	/** What a notification shows in place of an emotion. */
	private static final String EMOTION_TEXT = "[表情]";

	/** Size of an emotion inside text, in dp. */
	private static final int EMOTION_SIZE_DP = 20;

	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";
	public static final String ee_36 = "[ee_36]";
	public static final String ee_37 = "[ee_37]";
	public static final String ee_38 = "[ee_38]";
	public static final String ee_39 = "[ee_39]";
	public static final String ee_40 = "[ee_40]";
	public static final String ee_41 = "[ee_41]";
	public static final String ee_42 = "[ee_42]";
	public static final String ee_43 = "[ee_43]";
	public static final String ee_44 = "[ee_44]";
	public static final String ee_45 = "[ee_45]";
	public static final String ee_46 = "[ee_46]";
	public static final String ee_47 = "[ee_47]";
	public static final String ee_48 = "[ee_48]";
	public static final String ee_49 = "[ee_49]";
	public static final String ee_50 = "[ee_50]";
	public static final String ee_51 = "[ee_51]";
	public static final String ee_52 = "[ee_52]";
	public static final String ee_53 = "[ee_53]";
	public static final String ee_54 = "[ee_54]";
	public static final String ee_55 = "[ee_55]";
	public static final String ee_56 = "[ee_56]";
	public static final String ee_57 = "[ee_57]";
	public static final String ee_58 = "[ee_58]";
	public static final String ee_59 = "[ee_59]";
	public static final String ee_60 = "[ee_60]";

	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	private static final Pattern pattern;

	static {
		addPattern(ee_1, R.drawable.ee_1);
		addPattern(ee_2, R.drawable.ee_2);
		addPattern(ee_3, R.drawable.ee_3);
		addPattern(ee_4, R.drawable.ee_4);
		addPattern(ee_5, R.drawable.ee_5);
		addPattern(ee_6, R.drawable.ee_6);
		addPattern(ee_7, R.drawable.ee_7);
		addPattern(ee_8, R.drawable.ee_8);
		addPattern(ee_9, R.drawable.ee_9);
		addPattern(ee_10, R.drawable.ee_10);
		addPattern(ee_11, R.drawable.ee_11);
		addPattern(ee_12, R.drawable.ee_12);
		addPattern(ee_13, R.drawable.ee_13);
		addPattern(ee_14, R.drawable.ee_14);
		addPattern(ee_15, R.drawable.ee_15);
		addPattern(ee_16, R.drawable.ee_16);
		addPattern(ee_17, R.drawable.ee_17);
		addPattern(ee_18, R.drawable.ee_18);
		addPattern(ee_19, R.drawable.ee_19);
		addPattern(ee_20, R.drawable.ee_20);
		addPattern(ee_21, R.drawable.ee_21);
		addPattern(ee_22, R.drawable.ee_22);
		addPattern(ee_23, R.drawable.ee_23);
		addPattern(ee_24, R.drawable.ee_24);
		addPattern(ee_25, R.drawable.ee_25);
		addPattern(ee_26, R.drawable.ee_26);
		addPattern(ee_27, R.drawable.ee_27);
		addPattern(ee_28, R.drawable.ee_28);
		addPattern(ee_29, R.drawable.ee_29);
		addPattern(ee_30, R.drawable.ee_30);
		addPattern(ee_31, R.drawable.ee_31);
		addPattern(ee_32, R.drawable.ee_32);
		addPattern(ee_33, R.drawable.ee_33);
		addPattern(ee_34, R.drawable.ee_34);
		addPattern(ee_35, R.drawable.ee_35);
		addPattern(ee_36, R.drawable.ee_36);
		addPattern(ee_37, R.drawable.ee_37);
		addPattern(ee_38, R.drawable.ee_38);
		addPattern(ee_39, R.drawable.ee_39);
		addPattern(ee_40, R.drawable.ee_40);
		addPattern(ee_41, R.drawable.ee_41);
		addPattern(ee_42, R.drawable.ee_42);
		addPattern(ee_43, R.drawable.ee_43);
		addPattern(ee_44, R.drawable.ee_44);
		addPattern(ee_45, R.drawable.ee_45);
		addPattern(ee_46, R.drawable.ee_46);
		addPattern(ee_47, R.drawable.ee_47);
		addPattern(ee_48, R.drawable.ee_48);
		addPattern(ee_49, R.drawable.ee_49);
		addPattern(ee_50, R.drawable.ee_50);
		addPattern(ee_51, R.drawable.ee_51);
		addPattern(ee_52, R.drawable.ee_52);
		addPattern(ee_53, R.drawable.ee_53);
		addPattern(ee_54, R.drawable.ee_54);
		addPattern(ee_55, R.drawable.ee_55);
		addPattern(ee_56, R.drawable.ee_56);
		addPattern(ee_57, R.drawable.ee_57);
		addPattern(ee_58, R.drawable.ee_58);
		addPattern(ee_59, R.drawable.ee_59);
		addPattern(ee_60, R.drawable.ee_60);

		StringBuilder regex = new StringBuilder();
		for (String key : emoticons.keySet()) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			regex.append(Pattern.quote(key));
		}
		pattern = Pattern.compile(regex.toString());
	}

	private static void addPattern(String token, int resId) {
		emoticons.put(token, resId);
	}

	/**
	 * The text with every emotion token shown as its picture. Tokens already shown as a picture
	 * keep theirs.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		int size = UnitHelper.dip2px(context, EMOTION_SIZE_DP);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			boolean set = false;
			for (ImageSpan span : spannable.getSpans(start, end, ImageSpan.class)) {
				if (spannable.getSpanStart(span) >= start && spannable.getSpanEnd(span) <= end) {
					set = true;
					break;
				}
			}
			if (set) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(emoticons.get(matcher.group()));
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * The text as plain words, each emotion token replaced by "[表情]": "hi[ee_3]" gives
	 * "hi[表情]". Null gives "".
	 */
	public static String getText(String text) {
		if (text == null) {
			return "";
		}
		return pattern.matcher(text).replaceAll(Matcher.quoteReplacement(EMOTION_TEXT));
	}

	/**
	 * Whether the text is exactly one emotion token.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
