package com.ZenlaVan.Util;

import android.util.Log;

/**
 * Log wrapper: debug lines are written only while SHOW_DEBUG is set, errors always.
 */
public class THLLog {

	/**
	 * This flag is static for the whole process. e() ignores it and always logs.
	 */
	public static boolean SHOW_DEBUG = false;

	public static void d(String tag, String msg) {
		if (SHOW_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
