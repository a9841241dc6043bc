package com.nortevia.utils;

/**
 * Input validators.
 */
public class RegexUtil {

	/** 11 位手机号 */
	public static boolean isPhone(String s) {
		return validStr(s, "^1[0-9]{10}$");
	}

	/** 密码：6~10 位字母、数字、下划线 */
	public static boolean isPassword(String s) {
		return validStr(s, "^[a-zA-Z0-9_]{6,10}$");
	}

	/** 用户名：2~16 位字母（含汉字）、数字、下划线 */
	public static boolean isUsername(String s) {
		return validStr(s, "^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,16}$");
	}

	public static boolean isEmail(String s) {
		return validStr(s, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 只有字母或汉字，可为空 */
	public static boolean isCharacters(String s) {
		return validStr(s, "^[a-zA-Z\\u4e00-\\u9fa5]*$");
	}

	/** 只有数字，可为空 */
	public static boolean isNumber(String s) {
		return validStr(s, "^[0-9]*$");
	}

	public static boolean validStr(String s, String regex) {
		return s.matches(regex);
	}
}
