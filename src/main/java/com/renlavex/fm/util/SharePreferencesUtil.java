/*
 * Saves a bean by reflection into a SharedPreferences file named after its class's simple name,
 * with one key per field name. set calls the class's declared getters and writes each value typed
 * by the field of the same name. get builds an instance with the no-arg constructor and passes
 * each declared setter the stored value for its field. Only methods and fields declared on the
 * class itself count. Boxed Boolean, Float, Integer, Long, String, and primitive int and long
 * round-trip; fields of other types are skipped on write and read back as null.
 */
package com.renlavex.fm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharePreferencesUtil<T> {

	/**
	 * 存储
	 * 
	 * @param context
	 * @param obj
	 */
	public void set(Context context, T obj) {
		// obj must be non-null, since its runtime class names the file.
		Class clazz = obj.getClass();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				clazz.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sharedPreferences.edit();
		for (Method method : clazz.getDeclaredMethods()) {
			String name = getFieldName("get", method);
			if (name != null) {
				try {
					// The null argument list means no arguments, so a "get" method that takes
					// parameters throws IllegalArgumentException, which is caught below.
					Object value = method.invoke(obj, null);
					Field field = getField(clazz, name);
					if (field != null) {
						se = putByObjType(se, field, value);
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		// A single commit writes every field at once.
		se.commit();
	}

	/**
	 * 获取类
	 * 
	 * @param context
	 * @param clazz
	 * @return
	 */
	public T get(Context context, Class<T> clazz) {
		// Stays null when the class cannot be instantiated, e.g. when it has no accessible no-arg
		// constructor.
		T obj = null;
		try {
			obj = clazz.newInstance();
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(clazz.getSimpleName(),
							Context.MODE_PRIVATE);
			for (Method method : clazz.getDeclaredMethods()) {
				String name = getFieldName("set", method);
				if (name != null) {
					try {
						Field field = getField(clazz, name);
						if (field != null) {
							Object value = getByFieldType(sharedPreferences,
									field);
							// For an unsupported type value is null, so a primitive setter throws
							// IllegalArgumentException, caught below, and the field keeps its
							// default.
							method.invoke(obj, value);
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return obj;
	}

	private String getFieldName(String startsWith, Method method) {
		String methodName = method.getName();
		// Drops the three-letter prefix and lowercases only the next character, e.g. "getUserName"
		// gives "userName" but "getURL" gives "uRL", which must match the field name exactly.
		return !methodName.startsWith(startsWith) ? null : (methodName.charAt(3) + "").toLowerCase()
				+ methodName.substring(4, methodName.length());
	}

	private Field getField(Class<T> clazz, String name) {
		Field field = null;
		if (name == null) {
			field = null;
		} else {
			try {
				field = clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return field;
	}

	private Object getByFieldType(SharedPreferences sp, Field f) {
		String fieldName = f.getName();
		Class<?> fieldType = f.getType();
		Object ret = null;
		// Absent keys read as false, -1 or null, so a missing Integer field becomes -1 rather than
		// null.
		if (fieldType == Boolean.class) {
			ret = sp.getBoolean(fieldName, false);
		} else if (fieldType == Float.class) {
			ret = sp.getFloat(fieldName, -1);
		} else if (fieldType == Integer.class) {
			ret = sp.getInt(fieldName, -1);
		} else if (fieldType == Long.class) {
			ret = sp.getLong(fieldName, -1);
		} else if (fieldType == String.class) {
			ret = sp.getString(fieldName, null);
		} else if (fieldType == int.class) {
			ret = sp.getInt(fieldName, -1);
		} else if (fieldType == long.class) {
			ret = sp.getLong(fieldName, -1);
		}
		return ret;
	}

	private SharedPreferences.Editor putByObjType(SharedPreferences.Editor se, Field f, Object value) {

		Class<?> fieldType = f.getType();
		String fieldName = f.getName();
		try {
			if (value == null) {
				// Like putString with null, a null value removes the key, so get reads the default.
				se.remove(fieldName);
			} else if (fieldType == Boolean.class) {
				se.putBoolean(fieldName, (Boolean) value);
			} else if (fieldType == Float.class) {
				se.putFloat(fieldName, (Float) value);
			} else if (fieldType == Integer.class || fieldType == int.class) {
				se.putInt(fieldName, (Integer) value);
			} else if (fieldType == Long.class || fieldType == long.class) {
				se.putLong(fieldName, (Long) value);
			} else if (fieldType == String.class) {
				se.putString(fieldName, (String) value);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return se;
	}
}
