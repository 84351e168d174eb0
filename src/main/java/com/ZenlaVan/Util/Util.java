package com.ZenlaVan.Util;

public class Util {

	/**
	 * Two upper-case hex digits.
	 */
	public static String toHexString(byte data) {
		// & 0xFF gives the unsigned value, so (byte) -1 prints FF.
		return String.format("%02X", data & 0xFF);
	}

	public static String toHexString(byte[] buf) {
		return toHexString(buf, 0, buf.length);
	}

	/**
	 * Two upper-case hex digits a byte, with nothing between them.
	 */
	public static String toHexString(byte[] buf, int start, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		// start and start + length must lie within buf.
		for (int i = start; i < start + length; i++) {
			sb.append(toHexString(buf[i]));
		}
		return sb.toString();
	}

	/**
	 * True for a character outside 7-bit ASCII, which the HID table does not cover.
	 */
	public static boolean isUnicode(char c) {
		// 0x7F itself still counts as ASCII.
		return 0x7F < c;
	}
}
