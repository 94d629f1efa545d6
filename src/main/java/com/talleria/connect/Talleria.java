package com.talleria.connect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Talleria extends Activity {
	/** the actual app user ID for the player. **/
	private String GamerShotsAppUserID = "";
	/** the launching apps Java Package Name **/
	private String packageName = "";
	/** tag for error logging. **/
	final String GamerShots = "Talleria";
	/** the context for the app. **/
	private static Context context = null;
	/** var to hold the connection to urls. **/
	InputStream inputStream;
	/** the udid for the device. **/
	private String UDID;
	/** preferences for the app. **/
	private SharedPreferences sharedPreferences;
	/** context from the other apps in this dev pool. **/
	Context otherAppsContext = null;
	/** var for the exchange results. **/
	private String exchangeResults;
	/** var to return info about packages. **/
	ActivityInfo activityInfo = null;
	/** passing instance **/
	Activity activity;
	
	/***
	 * this function requires the context of the host application.
	 * 
	 * @param c the host application's context
	 */
	public void requestConnection(Context c) {
		context = c;

		// We first need to grab the udid, if we don't have it already
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		UDID = mTelephonyMgr.getDeviceId();
		
		
		if (Utils.testEmpty(UDID)) {
			try {
				// we need to handle tablets that have no phone service.
				UDID = Settings.Secure.getString(
								context.getContentResolver(), 
								Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				// fall back to the installation id
				UDID = Installation.id(context);
			}
		}

		new Thread(checkExchange).start();
	}



	/***
	 * this thread checks for any previously set exchanges that need to be attributed. 
	 */
	private Thread checkExchange = new Thread() {
		public void run() {

			try {
				// create the connection and set up the posting var
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://www.rewardhub.example/android/exchange/check-for-current-flags.php");

				try {
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("udid", UDID));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request for the msg
					HttpResponse response = httpclient.execute(httppost);

					/* Checking response */
					StringBuffer sb = new StringBuffer();
					try {
						inputStream = response.getEntity().getContent();
					} catch (IllegalStateException e) {
						Log.e(GamerShots, e.getMessage());
					}

					int mLength = (int) response.getEntity().getContentLength();
					// read the response
					byte[] mBuffer = new byte[512];
					int mLen;
					try {
						while (-1 != (mLen = inputStream.read(mBuffer))) {
							sb.append(new String(mBuffer, 0, mLen));
						}
					} catch (IOException e) {
						Log.e(GamerShots, e.getMessage());
					}
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(GamerShots, e.getMessage());
					}

					exchangeResults = sb.toString().trim();

					if (!Utils.testEmpty(exchangeResults)) {

						List<String> pns = Arrays.asList(exchangeResults
								.split(","));

						for (int i = 0; i < pns.size(); i++) {
							try {

								otherAppsContext = context.createPackageContext(pns.get(i), 0);

								sharedPreferences= otherAppsContext.getSharedPreferences("PREFS_READ", Context.MODE_PRIVATE);
								
								// get the users app user ID
								packageName = context.getPackageName();
								GamerShotsAppUserID = sharedPreferences.getString(packageName, "");

								//make the connection to mark the host app
								if (!Utils.testEmpty(GamerShotsAppUserID)) {
									try {
										URL url = new URL("http://rewardhub.example/android/android_offerwall_mark_opened_tblAppUser.php?gsauID="
															+ GamerShotsAppUserID
															+ "&exchange=1");
										HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
										int responseCode = urlc.getResponseCode();
										if (responseCode == HttpURLConnection.HTTP_OK) {
											// remove the current user from the offerwall
											SharedPreferences.Editor e = sharedPreferences.edit();
											e.remove(packageName);
											e.commit();
										}
										urlc.disconnect();
									} catch (Exception e) {
										Log.e(GamerShots, e.getMessage());
									}

									// break the loop
									i = pns.size() + 1;
								}

							} catch (PackageManager.NameNotFoundException e) {
								Log.e(GamerShots, e.getMessage());
							}
						}

					}
					
				} catch (ClientProtocolException e) {
					Log.e(GamerShots, e.getMessage());
				} catch (IOException e) {
					Log.e(GamerShots, e.getMessage());
				}
			} catch (Exception e){
				Log.e(GamerShots, e.getMessage()); }

			return;
		}
	};
	

}
