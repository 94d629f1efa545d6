package com.pridetro.offer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.pridetro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists Flurry AppCircle offers for the "GiftApplication" hook. Tapping a row accepts that offer
 * with a fixed reward and the user id as cookies.
 */
public class FlurryOffer extends Activity implements AppCircleCallback,
		AdapterView.OnItemClickListener {

	private static String kApiKey = "YOUR_FLURRY_API_KEY";
	private static String kLogTag = "LogTag";
	private static String kHookName = "GiftApplication";
	private static String kRewardCookieName = "reward";
	private static String kRewardAmount = "25";
	private static String kUidCookieName = "uid";
	private AppCircle appCircle = null;
	ListView offerView;
	int userID;

	/**
	 * Holds one Offer for a list row. The icon is decoded once here rather than on each getView
	 * call.
	 */
	class OfferItem {
		public Drawable mIcon;
		public String strName;
		public String strDesc;
		public String strPrice;
		public long id;
		public String strUrl;

		public Offer offer;

		public OfferItem(Offer item) {
			byte[] imageBinary = item.getImage().getImageData();
			mIcon = new BitmapDrawable(BitmapFactory.decodeByteArray(
					imageBinary, 0, imageBinary.length));
			strName = item.getName();
			strDesc = item.getDescription();
			// The price text is always "Free", whatever the offer.
			strPrice = "Free";
			id = item.getId();
			strUrl = item.getUrl();

			offer = item;
		}
	};

	class OfferAdapter extends ArrayAdapter<OfferItem> {

		public OfferAdapter(Context context, int textViewResourceId,
				List<OfferItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one and inflates only when it does
			// not.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.flurry_offer_item, null);
			}

			OfferItem item = getItem(position);

			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.imageViewPreview);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.textViewName);
			TextView tvDesc = (TextView) convertView
					.findViewById(R.id.textViewDesc);
			TextView tvPrice = (TextView) convertView
					.findViewById(R.id.textViewPrice);

			ivIcon.setBackgroundDrawable(item.mIcon);
			tvName.setText(item.strName);
			tvDesc.setText(item.strDesc);
			tvPrice.setText(item.strPrice);

			return convertView;
		}

	}

	/**
	 * Sets the Flurry user id and turns on the offer wall; onStart starts the session.
	 */
	private void turnOnAppCircle() {
	    SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(FlurryOffer.this);
		// 0 is used when "loginAccess" is absent, and that 0 is then sent to Flurry and in the uid
		// cookie.
		userID = prefs.getInt("loginAccess", 0);

		// Appending "" gives the decimal string, e.g. 1234 becomes "1234".
		FlurryAgent.setUserId(userID + "");
		FlurryAgent.setCatalogIntentName("com.giftapplication.fifth_offer");
		
		FlurryAgent.enableAppCircle();
		appCircle = FlurryAgent.getAppCircle();
	}

	/**
	 * Called during the startup of the activity.
	 *
	 * @param savedInstance
	 */
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.fifth_offer);

		// Turn it on asap.
		turnOnAppCircle();

		// When there is no AppCircle, no waiting or listing happens here.
		if (appCircle != null) {

			final ProgressDialog mDialog = new ProgressDialog(FlurryOffer.this);
			mDialog.setMessage("Fetching Data");
			mDialog.show();
			// Wait up to five seconds for the offers to load, off the main thread.
			new Thread() {
				public void run() {
					for (int i = 0; i < 10 && !appCircle.hasAds(); i++) {
						try {
							// Up to 10 passes 500 ms apart, ending early once ads arrive. An interrupt is
							// only logged, and the loop goes on.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Log.d(TAG, e.getMessage(), e);
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// Remove the wait dialog.
							mDialog.cancel();

							// If ads are still missing after the wait, the list is filled later through
							// onAdsUpdated.
							if (appCircle.hasAds()) {
								processOffers();
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Called during the starting of the activity
	 */
	protected void onStart() {
		super.onStart();
		// Started here, as onStop ends it, so a return to the screen opens the session again.
		FlurryAgent.onStartSession(this.getBaseContext(), kApiKey);
		// Registered after onCreate has obtained appCircle, so ads arriving after the initial wait
		// still reach processOffers.
		appCircle.setAppCircleCallback(this);
	}

	/**
	 * Called when the activity is stopped.
	 */
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Process returned offers and place them in your offer wall. Assumes the
	 * offer wall is set up and ready to accept offers.
	 */
	private void processOffers(){

		// Builds a new adapter on every call, so each update replaces the list rather than
		// appending to it.
		offerView = (ListView) findViewById(R.id.listViewOffers);
		offerView.setOnItemClickListener(this);

		ArrayList<OfferItem> aryItem = new ArrayList<OfferItem>();
		OfferAdapter adpOffer = new OfferAdapter(this, 0, aryItem);

		if (appCircle.hasAds()) {
			List<Offer> arrayOffers = appCircle.getAllOffers(kHookName);
			for (Offer offer : arrayOffers) {

				OfferItem item = new OfferItem(offer);
				adpOffer.add(item);
			}
			// When the hook returns no offers, the list gets an empty adapter.
			offerView.setAdapter(adpOffer);

		} else {
			Log.d(kLogTag, "No offers were found.");
		}
	}

	/**
	 * @param offer the offer the user accepted
	 */
	public void acceptOffer(Offer offer) {
		// Cleared first so that only the reward and uid cookies below go with this acceptance.
		appCircle.clearUserCookies();

		/*
		 * Configure the cookies. Arbitrary values can be passed using
		 * cookies, for example a user ID, or your reference number.
		 */
		appCircle.addUserCookie(kRewardCookieName, kRewardAmount);
		appCircle.addUserCookie(kUidCookieName, userID+"");
		/*
		 * Accept the offer using the id of the offer.
		 */
		try {
			// Held in a final local so the anonymous map initializer below can read it.
			final long offerId = offer.getId();
			appCircle.acceptOffer(FlurryOffer.this, offerId);
			/*
			 * Log this event using flurry too.
			 */
			FlurryAgent.logEvent("Accepted Offer",
					new HashMap<String, String>() {
						{
							put("offerId", "" + offerId);
						}
					});
		} catch (Throwable t) {
			// Any failure is only printed, and then the event is not logged.
			t.printStackTrace();
		}
	}

	private static final String TAG = "FLURRY";
	
	@Override
	public void onAdsUpdated(CallbackEvent callbackEvent) {
		// Only event type 202 leads to a refresh.
		if (202 == callbackEvent.getType()) {
			// processOffers touches views, so it is run on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					processOffers();
				}
			});
		}
	}

	@Override
	public void onMarketAppLaunchError(CallbackEvent callbackEvent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OfferAdapter adpOffer = (OfferAdapter) offerView.getAdapter();

		// position indexes the items added in the latest processOffers call.
		OfferItem item = adpOffer.getItem(position);

		acceptOffer(item.offer);
	}

} /* End of FlurryOffer */
