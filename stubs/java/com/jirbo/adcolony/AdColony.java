// Stand-in for the AdColony SDK's AdColony: records configuration and the V4VC listener so a test can fire it.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static String appVersion;
	public static String appId;
	public static String[] zoneIds;
	public static boolean enabled;
	public static String deviceId;
	public static boolean tablet;
	public static AdColonyV4VCListener v4vcListener;

	public static void configure(Activity activity, String version, String id, String... zones) {
		appVersion = version;
		appId = id;
		zoneIds = zones;
	}

	public static void enable(boolean enable) {
		enabled = enable;
	}

	public static void setDeviceID(String id) {
		deviceId = id;
	}

	public static boolean isTablet() {
		return tablet;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListener = listener;
	}
}
