/*
 * Runs a Twitter OAuth sign-in through the signpost library and records the share in the local
 * database. onCreate builds the consumer and provider, reads the referral code and starts the
 * request-token task. The callback then reaches onNewIntent, which hands the callback URI to
 * RetrieveAccessTokenTask. That task stores the access token and secret in default shared
 * preferences, updates the database according to tw_check, and opens the referral page.
 */
package com.pridetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class PrepareRequestTokenActivity extends Activity {

	final String TAG =  getClass().getName();
	/**
	 * Share mode from the launching intent's "checktw" extra. Values 1, 2 and 3 each pick a
	 * database update in RetrieveAccessTokenTask. Any other value skips the database, including
	 * the 0 left when the extra or the whole bundle is absent.
	 */
	int tw_check;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	String strReferralCode;
	String s_spin_text = "" ;
	
	private final Handler mTwitterHandler = new Handler();

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Tweet sent !", Toast.LENGTH_LONG)
					.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
		    Bundle extra = getIntent().getExtras(); 
		    if (extra != null) {
		    	tw_check = extra.getInt( "checktw" );	
		    }
			consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			provider = new CommonsHttpOAuthProvider("http://api.twitter.com/oauth/request_token","http://api.twitter.com/oauth/access_token", "http://api.twitter.com/oauth/authorize");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Empty string when no referral code has been saved; executeAfterAccessTokenRetrieval
			// embeds this value in the tweet text.
			strReferralCode = prefs.getString("referralcode", "");
		} catch (Exception e) {
			Log.e(TAG, "Error creating consumer / provider",e);
		}

		Log.i(TAG, "Starting task to retrieve request token.");
		// The consumer and provider kept in fields here are the same instances later passed to
		// RetrieveAccessTokenTask, so token state set on them carries over to the access-token
		// exchange.
		new OAuthRequestTokenTask(this,consumer,provider).execute();


	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Uri uri = intent.getData();
		// Only URIs with the x-oauthflow-twitter scheme start the exchange; any other intent is
		// ignored. The activity finishes right after starting the task, so storing the token and
		// navigating continue inside the task.
		if (uri != null && uri.getScheme().equals("x-oauthflow-twitter")) {
			Log.i(TAG, "Callback received : " + uri);
			Log.i(TAG, "Retrieving Access Token");
			new RetrieveAccessTokenTask(this,consumer,provider,prefs).execute(uri);
			finish();
		}
	}

	/**
	 * Inner (non-static) class, so it reads the activity's tw_check, strReferralCode and TAG
	 * directly. All work runs in doInBackground, including database writes and starting the next
	 * activity. An exception at any step is logged and the remaining steps are skipped.
	 */
	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

		private Context context;
		private OAuthProvider provider;
		private OAuthConsumer consumer;
		private SharedPreferences prefs;

		public RetrieveAccessTokenTask(Context context,OAuthConsumer consumer,OAuthProvider provider, SharedPreferences prefs) {
			this.context = context;
			this.consumer = consumer;
			this.provider = provider;
			this.prefs = prefs;
		}

		@Override
		protected Void doInBackground(Uri... params) {
			final Uri uri = params[0];
			// The verifier from the callback query string, which authorizes swapping the request
			// token for an access token.
			final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			try {
				// On success the consumer holds the access token and secret, which the next lines
				// persist.
				provider.retrieveAccessToken(consumer, oauth_verifier);

				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("oauth_token", consumer.getToken());
				edit.putString("oauth_token_secret",consumer.getTokenSecret());
				// commit() writes synchronously and returns only when done; this runs off the UI
				// thread.
				edit.commit();

				prefs.getString("oauth_token", "");
				prefs.getString("oauth_token_secret", "");

				// Case 1 stamps the Twitter entry with the current time. Case 2 updates it without
				// a date. Case 3 resets first and then stamps it.
				switch (tw_check) {
				case 1:


					DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(PrepareRequestTokenActivity.this);

					try {
						// createDataBase runs before openDataBase in each case. Its IOException is
						// swallowed, so opening is still attempted.
						dbAdapter.createDataBase();
					} catch (IOException e1) {

					}
					dbAdapter.openDataBase();

					SimpleDateFormat outputFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date c_date = new Date();
					String s_date = outputFormat.format(c_date).toString();

					dbAdapter.updateentry("Twitter", s_date);

					Cursor c = dbAdapter.getShare_info();

					c.moveToFirst();

					c.getColumnIndex("twittershare");

					c.close();
					dbAdapter.close();



					break;
					
					
					case 2:
						DBAdapter dbAdapter1 = DBAdapter.getDBAdapterInstance(PrepareRequestTokenActivity.this);
						try {
							dbAdapter1.createDataBase();
						} catch (IOException e1) {
						}

						dbAdapter1.openDataBase();

						dbAdapter1.updatewithoutdate("Twitter");

						Cursor cr = dbAdapter1.getShare_info();
						cr.moveToFirst();

						cr.getColumnIndex("twittershare");

						
						cr.close();
						dbAdapter1.close();
						
						
						break;
						
					
					case 3:
						SimpleDateFormat outputFormats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date cdate = new Date();


						DBAdapter dbAdapter11 = DBAdapter.getDBAdapterInstance(PrepareRequestTokenActivity.this);
						try {
							dbAdapter11.createDataBase();
						} catch (IOException e1) {
						}
						dbAdapter11.openDataBase();
						// reset runs before updateentry, so the timestamp is written after
						// whatever reset clears.
						dbAdapter11.reset();
						
						String sdate = outputFormats.format(cdate).toString();

						dbAdapter11.updateentry("Twitter", sdate);
						Cursor cr1 = dbAdapter11.getShare_info();
						cr1.moveToFirst();

						cr1.getColumnIndex("twittershare");
						cr1.getColumnIndex("facebookshare");

						
						cr1.close();
						dbAdapter11.close();
						
						break;
						
					default:
						break;
				}
				
				
				
				
	
				// Reached for every tw_check value once the token is stored.
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReferralPageActivity by clearing the
				// activities above it. The "success" extra carries "Tweet".
				Intent intent = new Intent(context, ReferralPageActivity.class);
				intent.putExtra("success", "Tweet");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				Log.i(TAG, "OAuth - Access Token Retrieved");

			} catch (Exception e) {
				Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
			}

			return null;
		}

		/**
		 * Builds the message with the referral code in square brackets and sends it through
		 * TwitterUtils using the token saved in prefs; failures are only logged.
		 */
		private void executeAfterAccessTokenRetrieval() {
			String msg = "Check out the app Prize Per Day and win cool prizes. Use my referral code [" + strReferralCode + "]";
			try {
				TwitterUtils.sendTweet(prefs, msg);
			} catch (Exception e) {
				Log.e(TAG, "OAuth - Error sending to Twitter", e);
			}
		}
	}
}
