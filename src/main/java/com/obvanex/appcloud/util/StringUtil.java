/*
 * Hex MD5 digest and two null-safe text checks.
 */
package com.obvanex.appcloud.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public final class StringUtil {

	/**
	 * 描述:MD5摘要(十六进制)
	 */
	public static String digest(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// %02x prints each signed byte as two lowercase hex digits, so -1 becomes "ff" and
				// the result is 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * False for whitespace-only text, for which isNotEmpty returns true.
	 */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
