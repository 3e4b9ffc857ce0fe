/*
 * Converts Result subclasses to and from org.json values by reflection over the public fields each
 * class declares itself. encode copies scalar, boxed and enum values as they are. It recurses into
 * fields whose type directly extends Result, and into ArrayList fields of such types. parse does
 * the reverse: it builds an instance, then fills each field through getObjectByType, or through
 * getArrayList for lists. getArrayList converts each element with the index-based getObjectByType.
 * stringify is encode followed by toString.
 */
package com.dorvonia.protocol.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
	public static JSONObject encode(Result object) throws Exception {
		JSONObject jo = new JSONObject();
		// getDeclaredFields covers only the runtime class, so fields declared in a superclass are
		// never encoded.
		Field[] fields = object.getClass().getDeclaredFields(); 
		try {
			for (Field field : fields) {
				if ((field.getModifiers() & Modifier.PUBLIC) == 0)
					continue;
				// Null fields are left out of the object rather than written as JSON null.
				if (field.get(object) == null)
					continue;
				// Fields matching none of these branches, such as File or char, are left out.
				if (field.getType().equals(String.class) ||
						field.getType().equals(int.class) ||
						field.getType().equals(float.class) ||
						field.getType().equals(double.class) ||
						field.getType().equals(long.class) ||
						field.getType().isEnum() ||
						field.getType().equals(Integer.class) ||
						field.getType().equals(Float.class) ||
						field.getType().equals(boolean.class) ||
						field.getType().equals(Boolean.class) ||
						field.getType().equals(Double.class) ||
						field.getType().equals(Long.class))
					jo.put(field.getName(), field.get(object));
				else if(Result.class.equals(field.getType().getSuperclass())) 
					jo.put(field.getName(), encode((Result)field.get(object)));
				else if(field.getType().equals(ArrayList.class)) {
					// A raw ArrayList field is not a ParameterizedType, so this cast throws; the
					// exception is printed and rethrown below.
					ParameterizedType pt = (ParameterizedType)field.getGenericType();
					Type[] types = pt.getActualTypeArguments();
					if(types.length==1) {
						Type type = types[0];
						// Only a plain class argument is handled; a wildcard or a nested generic
						// such as ArrayList<ArrayList<X>> is another Type, and the field is
						// skipped.
						if(type.getClass().equals(Class.class)) {
							Class<?> clazz = (Class<?>)type;
							// Lists of scalars such as ArrayList<String> do not pass this test and
							// are not encoded.
							if(Result.class.equals(clazz.getSuperclass())) {
								ArrayList<Result> arr = (ArrayList<Result>)field.get(object);
								JSONArray ja = new JSONArray();
								for(Result res : arr) {
									ja.put(encode(res));
								}
								jo.put(field.getName(), ja);
							}
						}
					}
				}	
			}
			return jo;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	
	public static <T extends Result> T parse(String src, Class<T> cls) throws Exception {
		try {
			// Needs an accessible no-argument constructor; fields not found in the JSON keep the
			// values it sets.
			T result = cls.newInstance();
			Field[] fields = cls.getDeclaredFields();
			JSONObject jo = new JSONObject(src);
			for (Field field : fields) {
				if ((field.getModifiers() & Modifier.PUBLIC) == 0)
					continue;
				// isNull is true for a missing key and for an explicit JSON null alike.
				if(jo.isNull(field.getName()))
						continue;
				if(field.getType().equals(ArrayList.class)) {
					ParameterizedType pt = (ParameterizedType)field.getGenericType();
					Type[] types = pt.getActualTypeArguments();
					if(types.length==1) {
						JSONArray jarr = jo.optJSONArray(field.getName());
						// An empty array, or a member that is not an array, leaves the field unset
						// rather than holding an empty list.
						if(jarr!=null&&jarr.length()!=0) {
							// A wildcard type argument makes this cast throw, which aborts the
							// whole parse instead of only this field.
							@SuppressWarnings("unchecked")
							Class<?> clazz = (Class<?>)types[0];
							field.set(result, getArrayList(clazz, jarr));
						}
					}
				} else try {
					Object obj = getObjectByType(field.getName(), jo, field.getType());
					// A null result, from an unknown type or a bad enum name, leaves the field as
					// constructed.
					if(obj!=null)field.set(result, obj);
				} catch(Exception e) {
					// fields that cannot be converted are left unset
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Uses org.json opt accessors, which return defaults such as "", 0, NaN or false when a value
	 * cannot be coerced. A float is read as a double and narrowed. A nested Result is read as text
	 * and parsed again, so the member must be an object or a string that holds one.
	 */
	@SuppressWarnings("unchecked")
	private static Object getObjectByType(String name, JSONObject jo, Class<?> cls) throws Exception {
		Object obj;
		if (cls.equals(String.class))
			obj = jo.optString(name);
		else if (cls.equals(int.class) || cls.equals(Integer.class))
			obj = jo.optInt(name);
		else if (cls.equals(float.class) || cls.equals(Float.class))
			obj = (float) jo.optDouble(name);
		else if (cls.equals(double.class) || cls.equals(Double.class))
			obj = jo.optDouble(name);
		else if (cls.equals(long.class) || cls.equals(Long.class))
			obj = jo.optLong(name);
		else if (cls.equals(boolean.class) || cls.equals(Boolean.class))
			obj = jo.optBoolean(name);
		else if (cls.isEnum()) {
			String value = jo.optString(name);
			obj = null;
			try {
				// An unknown or empty name throws IllegalArgumentException, which is printed and
				// leaves obj null.
				obj = Enum.valueOf((Class<Enum>) cls, value);
			} catch (Exception e) {
				// #debug error
				e.printStackTrace();
			}
		} else if (cls.getSuperclass().equals(Result.class))
			obj = (Result) parse(jo.optString(name), (Class<? extends Result>) cls);
		else
			obj = null;
		return obj;
	}
	
	/**
	 * Same conversions as the name-based overload, but reading one array position; getArrayList
	 * calls it for each element.
	 */
	@SuppressWarnings("unchecked")
	private static Object getObjectByType(int index, JSONArray jarr, Class<?> cls) throws Exception {
		Object obj;
		if (cls.equals(String.class))
			obj = jarr.optString(index);
		else if (cls.equals(int.class) || cls.equals(Integer.class))
			obj = jarr.optInt(index);
		else if (cls.equals(float.class) || cls.equals(Float.class))
			obj = (float) jarr.optDouble(index);
		else if (cls.equals(double.class) || cls.equals(Double.class))
			obj = jarr.optDouble(index);
		else if (cls.equals(long.class) || cls.equals(Long.class))
			obj = jarr.optLong(index);
		else if (cls.equals(boolean.class) || cls.equals(Boolean.class))
			obj = jarr.optBoolean(index);
		else if (cls.isEnum()) {
			String value = jarr.optString(index);
			obj = null;
			try {
				obj = Enum.valueOf((Class<Enum>) cls, value);
			} catch (Exception e) {
				// #debug error
				e.printStackTrace();
			}
		} else if (cls.getSuperclass().equals(Result.class))
			obj = (Result) parse(jarr.optString(index), (Class<? extends Result>) cls);
		else
			obj = null;
		return obj;
	}
	
	private static <T> ArrayList<T> getArrayList(Class<T> cls, JSONArray jarr) throws Exception {
		ArrayList<T> arr = new ArrayList<T>();
		if(cls.equals(ArrayList.class)) {
			// nested lists are not supported; an empty list is returned
		} else {
			// Elements that throw or convert to null are dropped, so the list can be shorter than
			// the array.
			for(int index=0;index<jarr.length();index++) {
				try {
					Object value = getObjectByType(index, jarr, cls);
					if(value!=null)arr.add((T)value);
				} catch(Exception e) {
					//#debug error
					e.printStackTrace();
				}
			}
		}
		return arr;
	}
	
	
	public static String stringify(Result object) throws Exception {
		return encode(object).toString();
	}
}
