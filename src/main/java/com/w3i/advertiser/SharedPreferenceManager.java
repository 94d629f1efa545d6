/*
 * Tracks first launch in the private "w3i_advertiser" preferences file.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

	private SharedPreferences prefs;

	public SharedPreferenceManager(Context context) {
		prefs = context.getSharedPreferences("w3i_advertiser", Context.MODE_PRIVATE);
	}

	/**
	 * Reading has a side effect. Only the first call after install, or after app data is cleared,
	 * returns true, because that call immediately stores false. A second call in the same run
	 * already returns false, so callers must keep the result.
	 */
	public boolean isFirstRun() {
		boolean firstRun = prefs.getBoolean("firstRun", true);
		if (firstRun) {
			prefs.edit().putBoolean("firstRun", false).commit();
		}
		return firstRun;
	}
}
