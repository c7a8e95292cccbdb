package com.utils;

/**
 * Stand-in for the native key library, whose code is not in the sources: the key sent as e= is
 * empty, and the replacement server does not check it.
 */
public class JniUtils {
	public static String getkey() {
		return "";
	}
}
