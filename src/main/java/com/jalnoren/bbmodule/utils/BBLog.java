/*
 * Writes debug-level messages to logcat under one fixed tag.
 */
package com.jalnoren.bbmodule.utils;

import android.util.Log;

public class BBLog {
	private static final String TAG = "BBLog";

	public static void print(String msg) {
		Log.d(TAG, msg);
	}
}
