package com.dorvonia.gcwds.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Span rewriting for styled text.
 */
public class RichTextUtils {

	/**
	 * Makes the replacement for one span of type A; B names the kind of span it makes.
	 */
	public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
		CharacterStyle convert(A span);
	}

	/**
	 * Returns a copy of the text where every span of the given type is swapped for its converted
	 * span, over the same range and with the same flags. Other spans are kept.
	 */
	public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(
			Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
		SpannableString result = new SpannableString(original);
		A[] spans = result.getSpans(0, result.length(), sourceType);
		for (A span : spans) {
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}
		return result;
	}
}
