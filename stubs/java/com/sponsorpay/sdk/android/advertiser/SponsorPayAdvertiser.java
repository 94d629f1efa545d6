// Stand-in for the SponsorPay SDK's SponsorPayAdvertiser: counts the registrations the app makes.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class SponsorPayAdvertiser {
	public static int registrations;

	public static void register(Context context) {
		registrations++;
	}
}
