// Stand-in for the SponsorPay SDK's SponsorPayPublisher: an explicit Intent to the stand-in offer wall.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static Intent getIntentForOfferWallActivity(Context context, String userId, boolean stayOpen, String appId) {
		Intent intent = new Intent(context, OfferWallActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("stay_open", stayOpen);
		intent.putExtra("app_id", appId);
		return intent;
	}
}
