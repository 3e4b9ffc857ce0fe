package com.dorvonia.gcwds.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * String joining and encoding.
 */
public class StringUtil {

	/**
	 * Joins the parts with the separator; a null part counts as "". ["12", "34"] and "," give
	 * "12,34".
	 */
	public static String join(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			String part = parts.get(i);
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static String join(String[] parts, String separator) {
		return join(Arrays.asList(parts), separator);
	}

	/**
	 * URL-encodes the text as UTF-8 (form encoding: a space becomes "+"). Null gives "".
	 */
	public static String toURLEncoded(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
