/*
 * Pins the local checks in RegexUtil: a phone is exactly eleven digits starting with 1, and a
 * password is six to ten letters, digits or underscores.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortevia.utils.RegexUtil;

import org.junit.Test;

/** The phone and password rules that login and registration check before asking the server. */
public class RegexUtilTest {

	@Test
	public void phoneIsElevenDigitsFromOne() {
		assertTrue(RegexUtil.isPhone("13812345678"));
		assertTrue(RegexUtil.isPhone("19900000000"));
		assertFalse(RegexUtil.isPhone("1381234567"));
		assertFalse(RegexUtil.isPhone("138123456789"));
		assertFalse(RegexUtil.isPhone("23812345678"));
		assertFalse(RegexUtil.isPhone("1381234567a"));
		// A leading space is refused, so the input is not trimmed before the check.
		assertFalse(RegexUtil.isPhone(" 13812345678"));
		assertFalse(RegexUtil.isPhone("138 1234 5678"));
		assertFalse(RegexUtil.isPhone(""));
	}

	@Test
	public void passwordIsSixToTenLettersDigitsOrUnderscores() {
		assertTrue(RegexUtil.isPassword("abc123"));
		assertTrue(RegexUtil.isPassword("Ab_1234567"));
		// A password of underscores alone passes, since no kind of character is required.
		assertTrue(RegexUtil.isPassword("______"));
		assertFalse(RegexUtil.isPassword("abc12"));
		assertFalse(RegexUtil.isPassword("Ab_12345678"));
		assertFalse(RegexUtil.isPassword("abc-123"));
		assertFalse(RegexUtil.isPassword("abc 123"));
		// Chinese characters are refused even before a valid tail.
		assertFalse(RegexUtil.isPassword("密码abc123"));
		assertFalse(RegexUtil.isPassword(""));
	}
}
