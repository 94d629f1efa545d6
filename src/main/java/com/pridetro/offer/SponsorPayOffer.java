/*
 * Shows the fourth offer layout and implements the three SponsorPay offer-banner callbacks. The
 * constants hold fixed text values and a default delay number, and the SponsorPay calls shown here
 * do not read them.
 */
package com.pridetro.offer;

import android.app.Activity;
import android.os.Bundle;

import com.pridetro.R;
import com.sponsorpay.sdk.android.publisher.OfferBanner;
import com.sponsorpay.sdk.android.publisher.OfferBannerRequest;
import com.sponsorpay.sdk.android.publisher.SPOfferBannerListener;

public class SponsorPayOffer extends Activity implements SPOfferBannerListener
{
	private static final String APP_ID_PREFS_KEY = "Prize Per Day";
	private static final String SECURITY_TOKEN_PREFS_KEY = "YOUR_SPONSORPAY_SECURITY_TOKEN";
	private static final String USER_ID_PREFS_KEY = "user@example.com";
	private static final String DELAY_PREFS_KEY = "DELAY";
	private static final String SKIN_NAME_PREFS_KEY = "PrideTro";
	private static final String CURRENCY_NAME_PREFS_KEY = "Virtual Currency";
	private static final String KEEP_OFFERWALL_OPEN_PREFS_KEY = "KEEP_OFFERWALL_OPEN";
	private static final String BACKGROUND_URL_PREFS_KEY = "http://www.offers.example/mobile/API/callback_sponsorpay.php";
	
	private static final String DEFAULT_SECURITY_TOKEN_VALUE = "";
	private static final int DEFAULT_DELAY_MIN = 15;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.fourth_offer);
	}

	/**
	 * All three listener methods have empty bodies, so a banner that arrives, is missing or fails
	 * to load changes nothing on this screen.
	 */
	@Override
	public void onSPOfferBannerAvailable(OfferBanner banner) {
	}

	@Override
	public void onSPOfferBannerNotAvailable(OfferBannerRequest request) {
	}

	@Override
	public void onSPOfferBannerRequestError(OfferBannerRequest request) {
	}
}
