package com.w3i.advertiser;

import android.content.Context;

import java.util.Map;

public class ReferralReceiver {

	@SuppressWarnings("unchecked")
	public static Map<String, String> retrieveReferralParams(Context context) {
		Map<String, ?> params = context.getSharedPreferences("w3i_referral", Context.MODE_PRIVATE).getAll();
		return params.isEmpty() ? null : (Map<String, String>) params;
	}
}
