/*
 * Forwards info, debug and error messages to the Android log through one lazily created shared
 * instance, turning a null tag or message into the text "null" first.
 */
package com.valtaren.valtaren.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static LogUtil instance;

	private LogUtil() {
	}

	public static synchronized LogUtil getInstance() {
		if (instance == null) {
			instance = new LogUtil();
		}
		return instance;
	}

	public void i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
