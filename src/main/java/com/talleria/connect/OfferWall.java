/*
 * Shows a list of offers fetched from a remote server and sends the user to a store page or
 * website for the offer they pick. onCreate resolves a device identifier, checks connectivity and
 * starts openExchange. Its background POST returns a '*' and '^' delimited string that becomes the
 * imgNames and badgeData arrays fed to LazyAdapter. Tapping a row stores that row's image name in
 * appImgUrl and runs openOnMarket, which may record a package-to-user-id pair in PREFS_READ before
 * opening the store. The options menu swaps in a WebView whose page can call
 * JavaScriptInterface.loadApp to do the same flag, store and open steps.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Layouts and view ids are resolved at run time with getIdentifier against the running package's
 * resources, so that package must provide talleria_listview, talleria_webview and the list,
 * listtitle, credits, ProgressBar and webview ids.
 */
public class OfferWall extends Activity {
	/** menu item id. **/
	public static final int Menu1 = Menu.FIRST + 1;
	/**
	 * Preferences file that maps a chosen app's package name to the user id the server issued for
	 * it; Talleria.checkExchange reads the same file name from other packages.
	 */
	public static final String PREFS_READ = "PREFS_READ";
	private ProgressDialog progressBar;
	private WebView web;
	/**
	 * Device identifier sent with every server request: the telephony device id, else ANDROID_ID,
	 * else Installation.id.
	 */
	private String UDID;
	private Context context = null;
	Activity activity;
	InputStream inputStream;
	/**
	 * Trimmed response body shared by both tasks, so openOnMarket's reply overwrites the offer
	 * list text that openExchange left here.
	 */
	private String exchangeResults;
	private String clientPackage = "";
	private String extraMessage = "";
	/**
	 * One entry per list row; a clicked row's id indexes into this array to pick the value sent to
	 * openOnMarket.
	 */
	private String[] imgNames;
	private String[] badgeData;
	private String[] appData;
	private String appImgUrl;
	LazyAdapter adapter;
	ListView list;
	ProgressBar pb;
	TextView listtitle;
	TextView credits;
	Bundle extras;
	final String GamerShots = "Talleria";

	/**
	 * Posted to the offer server as is; replaced by the "showTalleriaReward" extra whenever the
	 * launching intent carries any extras.
	 */
	private String showTalleriaReward = "1";
	private String showFreeListings = "0";

	private int responseCode;
	/**
	 * Stays 0 until the history page first finishes loading, so the title and progress bar only
	 * react to later page loads while the dialog covers the first one.
	 */
	private int firsttime = 0;


	/** called when the orientation changes. **/
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/** run upon creation. **/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// We first need to grab the udid, if we don't have it already
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId can give nothing on devices without phone service, which sends control into
		// the fallbacks below.
		UDID = mTelephonyMgr.getDeviceId();

		context = getApplicationContext();
		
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

		// The running application's package name, used both for resource lookups and as the host
		// parameter in every request.
		clientPackage = context.getPackageName();

		// set the activity as a public var
		activity = this;

		// we need to verify we have an internet connection

		int conn = Utils.testConnection();
		// A result of 1 starts loading offers; 2 and every other value show a message and close
		// the activity right away.
		switch (conn) {
		case 1:
			// yes we have internet
			new openExchange().execute();

			break;
		case 2:
			// internet connected but the offerwall server could not be reached
			Toast.makeText(
					activity,
					"There seems to be a problem fetching the RewardHub offerwall, please try again soon.",
					Toast.LENGTH_LONG).show();
			this.finish();
			break;
		default:

			// no internet
			Toast.makeText(
					activity,
					"Internet access is needed in order to see the RewardHub offerwall.",
					Toast.LENGTH_LONG).show();
			this.finish();
			break;
		}

	}

	/** These are the menu options across the top of the screen. **/
	public boolean onCreateOptionsMenu(Menu menu) {

		// The only menu entry; its id Menu1 is Menu.FIRST + 1 and is matched in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu1, Menu.NONE, "View download history");

		return true;
	}

	/** When the user selects thhe menu items. **/
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case Menu1:
			setContentView(activity.getResources().getIdentifier("talleria_webview", "layout", clientPackage));
			// Stays up until onPageFinished dismisses it.
			progressBar = ProgressDialog.show(this, "",
					"loading...");

			web = (WebView) findViewById(activity.getResources()
					.getIdentifier("webview", "id", clientPackage));

			web.getSettings().setJavaScriptEnabled(true);
			// Kept hidden until the first page finishes, when onPageFinished makes it visible.
			web.setVisibility(View.INVISIBLE);
			web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			web.getSettings().setSupportMultipleWindows(true);
			web.getSettings().setSupportZoom(false);
			web.getSettings().setAllowFileAccess(true);
			web.setVerticalScrollBarEnabled(false);
			web.setHorizontalScrollBarEnabled(false);
			// Page scripts reach loadApp and genericProgress through the global object named
			// "Android".
			web.addJavascriptInterface(new JavaScriptInterface(), "Android");
			web.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps every link inside this WebView rather than handing it
					// to another app.
					return false;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					Toast.makeText(activity,
							"Please verify you are connected to the web to continue. ",
							Toast.LENGTH_SHORT).show();
					// Any page load error ends the whole activity, not just the web view.
					finish();
				}

				public void onPageFinished(WebView view, String url) {

					if (progressBar.isShowing())
						progressBar.dismiss();

					web.setVisibility(View.VISIBLE);
					firsttime = 1;

				}
			});

			web.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {

					if (firsttime > 0) {
						activity.setTitle("Loading...");
						// WebView reports 0 to 100 while Activity.setProgress works on 0 to 10000,
						// so 50 percent becomes 5000.
						activity.setProgress(progress * 100);
						if (progress == 100)
							activity.setTitle("");
					}

				}
			});

			// viewHistory is a Thread object, but it is never started here; runOnUiThread just
			// calls its run method on the UI thread, where WebView.loadUrl has to be called.
			runOnUiThread(viewHistory);
			break;
		default:
			// Returning false lets other handlers process item ids this activity does not know.
			result = false;
			break;
		}

		return result;
	}

	/***
	 * this class allows the javascript functionality to make database and post
	 * calls to the offerwall server through the interface.
	 * 
	 */
	final class JavaScriptInterface {

		/**
		 * @param auid
		 *            - the app user id to store for the new app.
		 * @param newappPN
		 *            - the package name of the app to flag and open in the market.
		 **/
		public void loadApp(String auid, String newappPN) {
			// Reset first so that a failed request below leaves a non-200 value and skips the
			// store step.
			responseCode = 0;
			try {
				URL url = new URL(
						"http://www.rewardhub.example/android/exchange/flag_app.php?hostpn="
								+ clientPackage + "&udid=" + UDID
								+ "&newappPN=" + newappPN + "&auid=" + auid);

				URLConnection conn = url.openConnection();
				// getResponseCode sends the request; any exception is logged and responseCode
				// stays 0.
				responseCode = ((HttpURLConnection) conn).getResponseCode();

			} catch (Exception e) {
				Log.e("Talleria", e.getMessage());
			}

			// if we have a successful write then we attribute the appuserid and
			// move to GP
			if (responseCode == HttpURLConnection.HTTP_OK) {

				Context c = getApplicationContext();

				String packageName = context.getPackageName();

				try {

					// c starts as the application context and is replaced by a package context for
					// the same package name; if that lookup fails the application context is used,
					// so either way the preferences belong to this package.
					c = context.createPackageContext(packageName, 0);

				} catch (PackageManager.NameNotFoundException e) {
					Log.e("Talleria", e.getMessage());
				}

				SharedPreferences app_preferences = c.getSharedPreferences(
						PREFS_READ,
						Context.MODE_PRIVATE);

				// set the appuserid and post to google play
				SharedPreferences.Editor e = app_preferences.edit();
				// Keyed by the new app's package name; when that app runs Talleria.checkExchange
				// it reads the key equal to its own package name from this file to find the user
				// id.
				e.putString(newappPN, auid);
				e.commit();

				// move to android play
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse("market://details?id=" + newappPN));
				startActivity(i);

			}

		}

		/**
		 * Called from page script, which does not run on the UI thread, so the dialog and client
		 * changes are posted with runOnUiThread.
		 */
		public void genericProgress() {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar = ProgressDialog.show(OfferWall.this, "",
							"loading...");

					// Replacing the client drops the earlier error handler and the visibility and
					// firsttime logic; afterwards a finished page only dismisses the dialog.
					web.setWebViewClient(new WebViewClient() {

						public void onPageFinished(WebView view, String url) {
							if (progressBar.isShowing())
								progressBar.dismiss();

						}
					});
				}
			});
		}
	}

	/***
	 * this task loads the offer list from the server and shows it.
	 */
	private class openExchange extends AsyncTask<String, Void, Void> {

		// can use UI thread here

		protected void onPreExecute() {

			// assign the view
			setContentView(activity.getResources().getIdentifier("talleria_listview", "layout", clientPackage));

			// assign the list and it's text views.
			list = (ListView) findViewById(activity.getResources().getIdentifier("list", "id", clientPackage));
			listtitle = (TextView) findViewById(activity.getResources().getIdentifier("listtitle", "id", clientPackage));
			credits = (TextView) findViewById(activity.getResources().getIdentifier("credits", "id", clientPackage));

			listtitle
					.setText("Install and open an app below to receive your reward.");
			credits.setText("Offerwall by rewardhub.example");
			// The credits line opens the offer provider's developer page, tagged with the host
			// package name.
			credits.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// move to the website
					Intent i = new Intent("android.intent.action.VIEW");
					i.setData(Uri
							.parse("http://rewardhub.example/developer/index.php?ref=offerwall&pn="
									+ clientPackage));
					startActivity(i);

				}
			});

			// get bundle items if they exist.

			extras = getIntent().getExtras();

			// Without extras the defaults "1" and "" are posted; showFreeListings is "0" either
			// way.
			if (extras != null) {
				showTalleriaReward = extras.getString("showTalleriaReward");
				showFreeListings = "0";
				extraMessage = extras.getString("message");
			}

		}

		/**
		 * Posts five form fields, reads the whole body in 512-byte chunks and stores the trimmed
		 * text in exchangeResults; on an HTTP failure the exception is logged and exchangeResults
		 * keeps its earlier value.
		 */
		protected Void doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.rewardhub.example/android/exchange/offerwall.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("udid", UDID));
				nameValuePairs
						.add(new BasicNameValuePair("pn", clientPackage));
				nameValuePairs.add(new BasicNameValuePair(
						"showTalleriaReward", showTalleriaReward));
				nameValuePairs.add(new BasicNameValuePair(
						"showFreeListings", showFreeListings));
				nameValuePairs.add(new BasicNameValuePair("extraMessage",
						extraMessage));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request for the msg
				HttpResponse response = httpclient.execute(httppost);

				/* Checking response */
				StringBuffer sb = new StringBuffer();
				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					Log.e("Talleria", e.getMessage());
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
					Log.e("Talleria", e.getMessage());
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("Talleria", e.getMessage());
				}

				exchangeResults = sb.toString().trim();

			} catch (ClientProtocolException e) {
				Log.e("Talleria", e.getMessage());
			} catch (IOException e) {
				Log.e("Talleria", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Expected shape is image names joined by '^', then '*', then badge entries joined by
			// '^'; "a.png^b.png*x^y" gives imgNames {a.png, b.png} and badgeData {x, y}. Both
			// separators are regex metacharacters, hence the escapes.
			if (!Utils.testEmpty(exchangeResults) && exchangeResults.contains("*")) {
				String[] parts = exchangeResults.split("\\*");
				String listImgs = parts[0];
				String listOthers = parts[1];

				imgNames = listImgs.split("\\^");
				badgeData = listOthers.split("\\^");

				adapter = new LazyAdapter(activity, imgNames, badgeData);

				list.setAdapter(adapter);

			}

			adapter = new LazyAdapter(activity, imgNames, badgeData);

			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// The row id is used directly as an index, so LazyAdapter's item ids must
					// equal row positions.
					appImgUrl = imgNames[(int) id];
					Toast.makeText(activity,
							"Make sure to open the app to receive your reward!",
							Toast.LENGTH_LONG).show();
					new openOnMarket().execute();

				}
			});

			pb = (ProgressBar) findViewById(activity.getResources()
					.getIdentifier("ProgressBar", "id", clientPackage));
			// The loading indicator is hidden once the list is bound, whether or not offers
			// arrived.
			pb.setVisibility(View.GONE);

		}

	}

	/***
	 * this task asks the server where the chosen offer should send the user.
	 */
	private class openOnMarket extends AsyncTask<String, Void, Void> {

		/**
		 * Sends the chosen image name, host package and device id as query parameters on a POST
		 * with an empty form body, then reads the reply into exchangeResults the same way
		 * openExchange does.
		 */
		protected Void doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.rewardhub.example/android/exchange/direct-to-market.php?appImgUrl="
							+ appImgUrl + "&hostpn=" + clientPackage
							+ "&udid=" + UDID);

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request for the msg
				HttpResponse response = httpclient.execute(httppost);

				/* Checking response */
				StringBuffer sb = new StringBuffer();
				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					Log.e("Talleria", e.getMessage());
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
					Log.e("Talleria", e.getMessage());
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("Talleria", e.getMessage());
				}

				exchangeResults = sb.toString().trim();

			} catch (ClientProtocolException e) {
				Log.e("Talleria", e.getMessage());
			} catch (IOException e) {
				Log.e("Talleria", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Reply fields are split on '^': [0] a user id or "0", [1] a web address or package
			// name, [2] a flag. "0^..." closes the activity; "57^http..." opens that address;
			// "57^com.game^1" opens the store only; "57^com.game^0" first stores com.game mapped
			// to 57 in PREFS_READ.
			if (!Utils.testEmpty(exchangeResults)) {

				appData = exchangeResults.split("\\^");

				// close the offerwall when the server answers 0
				if (appData[0].trim().equals("0")) {

					finish();

				} else if (appData[1].trim().startsWith("http")) {

					// move to the website
					Uri uri = Uri.parse(appData[1] + "?sid=" + UDID);
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							uri);
					startActivity(i);

				} else {
					if (appData[2].trim().equals("1")) {

						Intent i = new Intent("android.intent.action.VIEW");
						i.setData(Uri.parse("market://details?id="
								+ appData[1]));
						startActivity(i);
					} else {

						Context c = getApplicationContext();

						String packageName = context.getPackageName();

						try {

							c = context.createPackageContext(packageName, 0);

						} catch (PackageManager.NameNotFoundException e) {
							Log.e("Talleria", e.getMessage());
						}

						SharedPreferences app_preferences = c
								.getSharedPreferences(
										PREFS_READ,
										Context.MODE_PRIVATE);

						// set the appuserid and post to google play
						SharedPreferences.Editor e = app_preferences.edit();
						// Same package-to-user-id mapping that loadApp writes, read later by
						// Talleria.checkExchange in the installed app.
						e.putString(appData[1], appData[0]);
						e.commit();

						Intent i = new Intent("android.intent.action.VIEW");
						i.setData(Uri.parse("market://details?id="
								+ appData[1]));
						startActivity(i);

					}
				}

			}

		}

	}

	/***
	 * this loads the user's download history into the web view, run on the UI thread.
	 */
	private Thread viewHistory = new Thread() {
		// Loads this device's download history into the web view; any exception is swallowed and
		// the page stays as it was.
		public void run() {

			try {

				web.loadUrl("http://www.rewardhub.example/android/exchange/android_app_user_history.php?udid="
						+ UDID);

			} catch (Exception e) {

			}
			return;
		}
	};

	/**
	 * Clears LazyAdapter's cached images and redraws the rows; adapter must already be set, which
	 * happens only once openExchange has finished.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};
}
