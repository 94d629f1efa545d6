// Stand-in for the Localytics SDK's LocalyticsSession: records the calls the app makes.
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalyticsSession {
	public static String appKey;
	public static final List<String> calls = new ArrayList<String>();

	public LocalyticsSession(Context context, String key) {
		appKey = key;
	}

	public void open() {
		calls.add("open");
	}

	public void close() {
		calls.add("close");
	}

	public void upload() {
		calls.add("upload");
	}

	public void tagEvent(String event) {
		calls.add("tagEvent " + event);
	}
}
