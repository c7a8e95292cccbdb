package com.utils;

import java.util.regex.Pattern;

public class RegularUtils {
	/** 是否是邮箱地址 */
	public static boolean isEmail(String text) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", text);
	}
}
