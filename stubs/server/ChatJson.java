/*
 * Part of the backend's stand-in (chat relay) for running and testing on one machine: the small JSON
 * reader and writer the relay uses for its requests and replies (JDK only).
 * Objects are LinkedHashMap<String, Object>, arrays ArrayList<Object>, numbers Long or Double.
 */
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatJson {
	private final String text;
	private int pos;

	private ChatJson(String text) {
		this.text = text;
	}

	/** Reads one JSON value; throws IllegalArgumentException on malformed text. */
	public static Object parse(String text) {
		ChatJson p = new ChatJson(text);
		p.skipSpace();
		Object value = p.value();
		p.skipSpace();
		if (p.pos != text.length()) {
			throw p.error("trailing characters");
		}
		return value;
	}

	/** Reads a JSON object; an empty or blank text gives an empty map. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new LinkedHashMap<String, Object>();
		}
		Object value = parse(text);
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("JSON object expected");
		}
		return (Map<String, Object>) value;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(what + " at " + pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object value() {
		if (pos >= text.length()) {
			throw error("value expected");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			return object();
		} else if (c == '[') {
			return array();
		} else if (c == '"') {
			return string();
		} else if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error("name expected");
			}
			String name = string();
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != ':') {
				throw error("':' expected");
			}
			pos++;
			skipSpace();
			map.put(name, value());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
			} else if (pos < text.length() && text.charAt(pos) == '}') {
				pos++;
				return map;
			} else {
				throw error("',' or '}' expected");
			}
		}
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(value());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
			} else if (pos < text.length() && text.charAt(pos) == ']') {
				pos++;
				return list;
			} else {
				throw error("',' or ']' expected");
			}
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				break;
			}
			char e = text.charAt(pos++);
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad escape");
				}
				sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default: sb.append(e);
			}
		}
		throw error("unterminated string");
	}

	private Object number() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String n = text.substring(start, pos);
		if (n.isEmpty()) {
			throw error("value expected");
		}
		try {
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
				return Long.valueOf(n);
			}
			return Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw error("bad number");
		}
	}

	/** Writes maps, collections, arrays of strings, strings, numbers, booleans and null as JSON. */
	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection || value instanceof Object[]) {
			Collection<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
			sb.append('[');
			boolean first = true;
			for (Object item : items) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Boolean || value instanceof Long || value instanceof Integer) {
			sb.append(value);
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(value));
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
