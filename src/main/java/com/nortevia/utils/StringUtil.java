/*
 * Small helpers for timestamp strings in the yyyy-MM-dd HH:mm pattern, and for turning T
 * characters into spaces.
 */
package com.nortevia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static String TAG = "SendError";

	/****
	 * 将字符串中的T替换为空格
	 * 
	 * @param str
	 *            原字符串
	 * @return 返回T用空格替换的字符串
	 */
	public static String replaceTWithSpace(String str) {
		// Every uppercase T is replaced, not only a date-time separator, and the result is
		// trimmed, so "AT" becomes "A" and "1T2" becomes "1 2".
		String regEx = "[T]"; // 去除T

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll(" ").trim();
	}

	/**
	 * Returns true only when Time1 is strictly earlier than Time2 to the minute; equal minutes or
	 * a parse failure give false.
	 */
	public static boolean compareTime(String Time1, String Time2) {
		boolean flag = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			if (Time2 == null) {
				// A null Time2 means now, formatted and parsed back so that seconds are dropped
				// and both sides compare at minute precision.
				Date currentTime = new Date(System.currentTimeMillis());
				String str = df.format(currentTime);
				c2.setTime(df.parse(str));
			} else {
				c2.setTime(df.parse(Time2));
			}

			c1.setTime(df.parse(Time1));
			int result = c1.compareTo(c2);
			if (result < 0) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String CurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date currentTime = new Date(System.currentTimeMillis());
		String str = df.format(currentTime);

		return str;
	}
}
