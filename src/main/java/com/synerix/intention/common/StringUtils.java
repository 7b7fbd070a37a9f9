package com.synerix.intention.common;

/**
 * 字符串操作工具包
 */
public class StringUtils {
	/**
	 * 判断给定字符串是否空白串：空白串是指由空格、制表符、回车符、换行符组成的字符串，若输入字符串为null或空字符串，返回true
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
}
