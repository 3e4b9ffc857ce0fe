/*
 * Base for protocol messages whose subclasses declare public fields. It turns those fields into
 * JSON text, a JSONObject or request name/value pairs, and parses them back. toString and parse
 * run Encrypt on top of the plain JSON conversions in Json. toRequestParam also records whether a
 * File field was emitted.
 */
package com.dorvonia.protocol.utils;

import com.dorvonia.gcwds.debug.Console;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Result implements Serializable {
	public static final int RESULT_SUCCESS_CODE = 1;
	/**
	 * Set only by toRequestParam and never cleared: false until that runs, and true for good once
	 * a File field is added.
	 */
	private boolean hasFile = false;
	private static final long serialVersionUID = 1L;
	public String toOrigenString() throws Exception {
		return Json.stringify(this);
	}
	
	/**
	 * An encoding failure is logged and gives an empty string instead of an exception.
	 */
	public String toString() {
		String s;
		try {
			s = Encrypt.encrypt(toOrigenString());
		} catch (Exception e) {
			//#debug
			Console.printStackTrace(e);
			s = "";
		}
		return s;
	}
	
	public JSONObject toJSONObject() throws Exception {
		return Json.encode(this);
	}
	
	public List<NameValue> toRequestParam() {
		// Only public fields declared by the subclass itself are sent, and null ones are skipped.
		Field[] fields = this.getClass().getDeclaredFields();
		List<NameValue> pairs = new ArrayList<NameValue>();
		try {
			for (Field field : fields) {
				if ((field.getModifiers() & Modifier.PUBLIC) == 0)
					continue;
				if (field.get(this) == null)
					continue;
				if (field.getType().equals(String.class)
						|| field.getType().equals(int.class)
						|| field.getType().equals(float.class)
						|| field.getType().equals(double.class)
						|| field.getType().equals(long.class)
						|| field.getType().isEnum()
						|| field.getType().equals(Integer.class)
						|| field.getType().equals(Float.class)
						|| field.getType().equals(Double.class)
						|| field.getType().equals(Long.class))
					pairs.add(new NameValue(field.getName(), field.get(this)
							.toString()));
				else if (field.getType().equals(boolean.class)
						|| field.getType().equals(Boolean.class)) {
					// Booleans go out as "1" or "0", whereas the JSON encoding writes true or
					// false.
					pairs.add(new NameValue(field.getName(), ((Boolean) field
							.get(this)) ? "1" : "0"));
				} else if (field.getType().equals(File.class)) {
					pairs.add(new NameValue(field.getName(), (File) field.get(this)));
					hasFile = true;
				} else if (Result.class.equals(field.getType().getSuperclass())) {
					// nested results are not sent as request parameters
				}
			}
			return pairs;
		} catch (Exception e) {
			//#debug error
			Console.printStackTrace(e);
		}
		// If reflection fails partway, the pairs gathered so far are returned, not an empty list.
		return pairs;
	}
	
	public static <T extends Result> List<T> parseArray(String src, Class<T> cls) throws Exception {
		List<T> list = new ArrayList<T>();
		// Reads plain JSON without Encrypt.decrypt, unlike parse below.
		JSONArray array = new JSONArray(src);
		for(int i=0;i<array.length();i++) {
			// Every element must be a JSON object; any other element makes this cast throw, and no
			// partial list is returned.
			JSONObject jo = (JSONObject)array.get(i);
			T t = (T) Json.parse(jo.toString(), cls);
			list.add(t);
		}
		return list;
	}
	
	public static <T extends Result> Result parse(String src, Class<T> cls) throws Exception {
		return parseOrigenString(Encrypt.decrypt(src), cls);
	}
	
	public static <T extends Result> Result parseOrigenString(String src, Class<T> cls) throws Exception {
		return (Result) Json.parse(src, cls);
	}
	
	public boolean hasFile() {
		return hasFile;
	}
}
