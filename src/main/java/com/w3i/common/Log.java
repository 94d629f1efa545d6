/*
 * Forwards debug, error and info messages to android.util.Log under the fixed tag W3i.
 */
package com.w3i.common;

public class Log {

	private static final String TAG = "W3i";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
