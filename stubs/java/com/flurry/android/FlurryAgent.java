// Stand-in for the Flurry SDK's FlurryAgent: records the calls the app makes; one AppCircle.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static String userId;
	public static String catalogIntentName;
	public static boolean appCircleEnabled;
	public static String apiKey;
	public static int sessionStarts;
	public static int sessionEnds;
	public static final List<String> events = new ArrayList<String>();
	private static final AppCircle appCircle = new AppCircle();

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setCatalogIntentName(String name) {
		catalogIntentName = name;
	}

	public static void enableAppCircle() {
		appCircleEnabled = true;
	}

	/**
	 * Flurry starts an analytics session and reports it; this stub only stores the key and counts
	 * the call.
	 */
	public static void onStartSession(Context context, String key) {
		apiKey = key;
		sessionStarts++;
	}

	public static void onEndSession(Context context) {
		sessionEnds++;
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}

	public static void logEvent(String event, Map<String, String> params) {
		events.add(event + " " + params);
	}
}
