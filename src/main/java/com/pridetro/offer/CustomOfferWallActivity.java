package com.pridetro.offer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;

import java.util.HashMap;
import java.util.List;

/**
 * Flurry AppCircle offer wall. Offers are fetched per hook, and refreshes arrive through the
 * AppCircleCallback methods.
 */
public class CustomOfferWallActivity extends Activity implements AppCircleCallback  {

	/* Flurry API key for this application. */
	private static String kApiKey = "YOUR_FLURRY_API_KEY";

	/* Simple logging tag to help keep track of logging and events. */
	private static String kLogTag = "cowa";


	/* The name of the hook for this offer wall.  Hooks are sets
	 * of offers that get delivered together. */
	private static String kHookName = "HOOK_NAME";


	/* Name of the user cookie that carries the reward for an
	 * accepted offer. */
	private static String kRewardCookieName = "reward";


	/* Setup a reference to the appcircle object, which is how we
	 * interact with the offers in your offer wall */
	private AppCircle appCircle = null;


	/**
	 * Called during the startup of the activity.
	 *
	 * @param savedInstance
	 */
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}

	/**
	 * Called during the starting of the activity
	 */
	@Override
	protected void onStart() {
		super.onStart();
		/* Turn on the offer wall and start the Flurry session. */
		FlurryAgent.enableAppCircle();
		FlurryAgent.onStartSession(this, kApiKey);
        	if (appCircle == null) {
			// Fetched only on the first start and reused after later restarts of this activity.
			appCircle = FlurryAgent.getAppCircle();
        	}

		/* Add the callback for the current offer wall */
		appCircle.setAppCircleCallback( this );
	}

	/**
	 * Called when the activity is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		/* End the Flurry session */
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Process returned offers and place them in your offer wall.
	 * Assumes the offer wall is set up and ready to accept
	 * offers.
	 */
	private void processOffers(){
		/* The wall may have no ads yet if they have not finished
		 * downloading; onAdsUpdated(...) calls this again once
		 * they arrive. */
		if( appCircle.hasAds() ){
			/* Get the offers for the hook named above. */
			List<Offer> arrayOffers =
				appCircle.getAllOffers(kHookName);
			for( Offer offer : arrayOffers ){
			 // Offer corresponds to one row
			}
		} else{
			Log.d(kLogTag,"No offers were found.");
		}
	}


	/**
	 * @param offer the offer the user accepted
	 * @param reward the reward value stored in the reward cookie
	 */
	public void acceptOffer( Offer offer, String reward ){

		/* Clear any stray reward cookies */
		appCircle.clearUserCookies();
		/* Configure the cookie.  Arbitrary values can be passed
		 * using cookies, for example a  user ID, or your
		 * reference number. */
		appCircle.addUserCookie(kRewardCookieName,reward);

		/* Accept the offer using the id of the offer. */
		try{

			// Held in a final local so the anonymous map initializer below can read it.
			final long offerId = offer.getId();
			appCircle.acceptOffer(this,offerId);
			/* Log this event using flurry too. */
			FlurryAgent.logEvent("Accepted Offer", new HashMap<String,String>(){{
				put("offerId",""+offerId);
			}} );
		} catch (Throwable t) {
			// Any failure here, including a null offer, is only printed, and then the event is not
			// logged.
			t.printStackTrace();
		}
	}


   	/**
   	 * Launch errors are ignored.
   	 */
   	@Override
    	public void onMarketAppLaunchError(CallbackEvent callbackEvent){
	}

	@Override
	public void onAdsUpdated(CallbackEvent callbackEvent){
		// Only event type 202 leads to a refresh. Other update types are ignored.
		if(202 == callbackEvent.getType()){
			processOffers();
		}
	}

} /* End of CustomOfferWallActivity */
