/*
 * String checks used across the app: a blank test, an email pattern match, CR/LF stripping and a
 * count of Han characters.
 */
package com.synerix.intention.common;

import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {
	private final static Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	/**
	 * 判断给定字符串是否空白串：空白串是指由空格、制表符、回车符、换行符组成的字符串，若输入字符串为null或空字符串，返回true
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; other whitespace, such as a non-breaking
			// space, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是不是一个合法的电子邮件地址
	 */
	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0) {
			return false;
		}
		// matches() needs the whole string to fit the pattern, so surrounding spaces make it fail.
		return emailer.matcher(email).matches();
	}

	/**
	 * 去掉字符串中的回车换行
	 */
	public static String delCRLF(String str) {
		return str == null ? "" : str.replaceAll("[\\r\\n]", "");
	}

	/**
	 * 字符串中中文字符的个数
	 */
	public static int lenWithChinese(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				// Counts char by char, so a Han character outside the BMP, stored as two surrogate
				// chars, is not counted.
				if (Character.UnicodeScript.of(str.charAt(i)) == Character.UnicodeScript.HAN) {
					count++;
				}
			}
		}
		return count;
	}
}
