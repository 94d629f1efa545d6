// Stand-in for the SponsorPay SDK's offer wall Activity: empty.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;

public class OfferWallActivity extends Activity {
}
