/*
 * Holds the publisher's Context, app id, user id and application name in static fields, shared
 * process-wide. Until the setters run, the id is 0 and the others are null. The publisher
 * SharedPreferenceManager reads the context while it is being constructed, so setContext must come
 * first.
 */
package com.w3i.offerwall.manager;

import android.content.Context;

public class PublisherSharedDataManager {

	private static Context context;
	private static long appId;
	private static String publisherUserId;
	private static String applicationName;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static long getAppId() {
		return appId;
	}

	public static void setAppId(long id) {
		appId = id;
	}

	public static String getPublisherUserId() {
		return publisherUserId;
	}

	public static void setPublisherUserId(String userId) {
		publisherUserId = userId;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	public static void setApplicationName(String name) {
		applicationName = name;
	}
}
