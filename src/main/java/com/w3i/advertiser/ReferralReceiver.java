/*
 * Stores the install referrer's query parameters in the private "w3i_referral" preferences file
 * and later hands them back as a map. A "?" is put in front of the referrer text so that Uri.parse
 * reads the whole string as a query. For example, "a=1&b=2" becomes "?a=1&b=2" and is stored as
 * two entries, a→1 and b→2. retrieveReferralParams returns null rather than an empty map when
 * nothing has been stored.
 */
package com.w3i.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;

/** Receives the market's install referrer and keeps its parameters for the app-was-run V2 request. */
public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the referrer extra is null, string concatenation turns it into the literal text
		// "null".
		Uri referrer = Uri.parse("?" + intent.getStringExtra("referrer"));
		SharedPreferences.Editor prefs = context.getSharedPreferences("w3i_referral", Context.MODE_PRIVATE).edit();
		for (String name : referrer.getQueryParameterNames()) {
			prefs.putString(name, referrer.getQueryParameter(name));
		}
		// All the puts are written together by one synchronous commit; entries with the same name
		// are overwritten.
		prefs.commit();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> retrieveReferralParams(Context context) {
		// getAll reads everything in the file. This receiver writes only strings there, which is
		// what the cast below relies on.
		Map<String, ?> params = context.getSharedPreferences("w3i_referral", Context.MODE_PRIVATE).getAll();
		return params.isEmpty() ? null : (Map<String, String>) params;
	}
}
