/*
 * Reads the previous session's end time from the private "w3i_publisher" preferences file.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

	private static final String PREVIOUS_SESSION_END_TIME = "previousSessionEndTime";

	/**
	 * This initializer runs on construction. It calls getSharedPreferences on
	 * PublisherSharedDataManager's context, which throws NullPointerException if setContext has
	 * not run yet.
	 */
	private SharedPreferences prefs = PublisherSharedDataManager.getContext().getSharedPreferences("w3i_publisher", Context.MODE_PRIVATE);

	public boolean hasPreviousSessionEndTime() {
		return prefs.contains(PREVIOUS_SESSION_END_TIME);
	}

	/**
	 * Returns null when the key is absent; hasPreviousSessionEndTime tells absence apart
	 * beforehand.
	 */
	public String getPreviousSessionEndTime() {
		return prefs.getString(PREVIOUS_SESSION_END_TIME, null);
	}
}
