/*
 * Posts the device's push registration ID, read from the intent extra "registrationID", to a fixed
 * server endpoint as a form-encoded POST. It also sends the stored "loginAccess" preference as
 * "sid" and a fixed "type" of "android". The IntentService runs each queued intent on its worker
 * thread. Failures are only logged, and the client's connection manager is shut down on every
 * path.
 */
package com.pridetro.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class C2DMRegistrationIDSender extends IntentService {

	private static final String TAG = C2DMRegistrationIDSender.class
			.getCanonicalName();

	public C2DMRegistrationIDSender() {
		super(TAG);
		Log.i(TAG, "started");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		// A new client is created for each intent, so shutting down its connection manager in the
		// finally block ends this client only.
		HttpClient httpclient = new DefaultHttpClient();
		String registrationID = intent.getStringExtra("registrationID");
		Log.i(TAG, "Trying to send regID =" + registrationID);
		
		String url_src="http://www.contest-site.example/mobile/API/reg_push_devid.php";
		
		HttpPost httppost = new HttpPost(url_src);		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to 0 when no login value has been stored, so "sid" is then sent as "0".
		int loginAccess=preferences.getInt("loginAccess", 0);
		
		nameValuePairs.add(new BasicNameValuePair("sid", "" + loginAccess));
		nameValuePairs.add(new BasicNameValuePair("type", "android"));
		nameValuePairs.add(new BasicNameValuePair("dev_regid", registrationID));
		 try {
             // send the parameters as a form-encoded body
             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
             
           // The response status and body are not read, so "registration success" is logged
           // whenever execute returns without throwing, even for an error status.
           httpclient.execute(httppost);
          
             Log.i(TAG, "registration success");
         } catch (ClientProtocolException e) {
             Log.d(TAG, e.getMessage(), e);
         } catch (IOException e) {
             Log.d(TAG, e.getMessage(), e);
         } finally {
             httpclient.getConnectionManager().shutdown();
         }

	}
}
