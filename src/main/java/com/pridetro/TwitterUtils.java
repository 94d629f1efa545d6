/*
 * Works with OAuth credentials stored in preferences: isAuthenticated tests the saved token pair,
 * and sendTweet posts a status update signed with it.
 */
package com.pridetro;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class TwitterUtils {

	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		// Both the token and the secret must be non-empty; missing keys read as empty strings.
		return token.length() > 0 && secret.length() > 0;
	}

	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		consumer.setTokenWithSecret(prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", ""));

		HttpPost post = new HttpPost("http://api.twitter.com/1/statuses/update.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", msg));
		// The entity is encoded as UTF-8 and set before signing, because OAuth 1.0 includes
		// form-encoded body parameters in the signature.
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		consumer.sign(post);

		HttpResponse response = new DefaultHttpClient().execute(post);
		int status = response.getStatusLine().getStatusCode();
		// Any status outside 200 to 299 throws with the status line, for example 401 or 403.
		if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES) {
			throw new Exception("Tweet failed: " + response.getStatusLine());
		}
	}
}
