/*
 * Hex rendering of bytes, uppercase, two characters per byte.
 */
package com.torbevio.im.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节转十六进制，如 {0x01, 0xAB} 得到 "01AB"
	 */
	public static String getHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking undoes sign extension: 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0F is 10, so
			// A.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}
