/*
 * Holds one Context in a static field that the whole process shares; it stays null until
 * setContext runs.
 */
package com.w3i.advertiser;

import android.content.Context;

public class AdvertiserSharedData {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
