/*
 * Saves a map of simple values into a private SharedPreferences file, and reads a whole file back
 * as a map.
 */
package com.nortevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtil {
	/**
	 * boolean saveMsg(String fileName,Map m); m中存放value数据的类型必须为 Boolean
	 * Integer Long Float String 五个数
	 * 
	 * @param fileName
	 * @param m
	 * @param context
	 * @return
	 */
	public static boolean saveMsg(String fileName, Map<String, Object> m,
			Context context) {
		SharedPreferences remember = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = remember.edit();

		// Values of any other type, and null values, match no branch and are skipped without
		// error; stored keys missing from m keep their old values.
		for (Map.Entry<String, Object> entry : m.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();

			if (obj instanceof Boolean) {
				Boolean booleanValue = (Boolean) obj;
				edit.putBoolean(key, booleanValue);
			} else if (obj instanceof Integer) {
				Integer intValue = (Integer) obj;
				edit.putInt(key, intValue);
			} else if (obj instanceof Float) {
				Float floatValue = (Float) obj;
				edit.putFloat(key, floatValue);
			} else if (obj instanceof Long) {
				Long longValue = (Long) obj;
				edit.putLong(key, longValue);
			} else if (obj instanceof String) {
				String stringValue = (String) obj;
				edit.putString(key, stringValue);
			}
		}
		// commit writes synchronously and returns false if the write fails.
		return edit.commit();
	}

	/**
	 * 通过 fileName文件名找到saveMsg方法保存的key-> obj 数据对
	 * 
	 * @param fileName
	 * @param context
	 * @return
	 */
	public static Map<String, ?> getMsg(String fileName, Context context) {
		// Opened with MODE_APPEND, unlike saveMsg; the returned map holds every key in the file
		// with its stored type, and is empty when the file has none.
		SharedPreferences remember = context.getSharedPreferences(
				fileName, Context.MODE_APPEND);
		return remember.getAll();
	}
}
