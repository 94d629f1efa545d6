// Stand-in for the BugSense SDK's BugSenseHandler: records the setup call.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static String apiKey;

	public static void setup(Context context, String key) {
		apiKey = key;
	}
}
