/*
 * Fetches an OAuth request token in the background and opens the returned authorization URL with a
 * view intent. The callback URI is sent with the token request as the redirect target after the
 * user authorizes. Any failure is only logged; nothing reaches the caller.
 */
package com.pridetro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "OAuthRequestTokenTask";
	private static final String CALLBACK = "x-oauthflow-twitter://callback";

	private Context context;
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = provider.retrieveRequestToken(consumer, CALLBACK);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Log.e(TAG, "Error retrieving request token", e);
		}
		return null;
	}
}
