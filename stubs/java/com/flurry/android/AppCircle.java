// Stand-in for the Flurry SDK's AppCircle: offers only as a test sets them; records cookies and acceptances.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppCircle {
	public static final Map<String, List<Offer>> offers = new HashMap<String, List<Offer>>();
	public static final Map<String, String> cookies = new LinkedHashMap<String, String>();
	public static final List<Long> acceptedOffers = new ArrayList<Long>();
	public static AppCircleCallback callback;

	public static void setOffers(String hook, List<Offer> list) {
		offers.put(hook, list);
	}

	public void setAppCircleCallback(AppCircleCallback cb) {
		callback = cb;
	}

	public boolean hasAds() {
		return !offers.isEmpty();
	}

	/**
	 * Flurry fetches offers from its servers; this stub returns only what setOffers stored, empty
	 * for an unknown hook.
	 */
	public List<Offer> getAllOffers(String hook) {
		List<Offer> list = offers.get(hook);
		return list != null ? list : new ArrayList<Offer>();
	}

	public void clearUserCookies() {
		cookies.clear();
	}

	public void addUserCookie(String key, String value) {
		cookies.put(key, value);
	}

	public void acceptOffer(Context context, long offerId) {
		acceptedOffers.add(offerId);
	}
}
