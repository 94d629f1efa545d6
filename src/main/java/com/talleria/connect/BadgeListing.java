/*
 * Lists badges from the server and opens a chosen one in a WebView inside the same activity.
 * onCreate checks connectivity and either runs the openBadgeListing task or shows a message and
 * finishes. The task picks a title and footer button from the launch extras and posts the device
 * id and filters with a page number. It splits the reply into image names and badge data for a
 * LazyAdapter. Tapping a row swaps in the WebView layout and posts openListing, and page
 * JavaScript can call back to show progress or record and open an app.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class BadgeListing extends Activity {

	private ProgressDialog progressBar;
	private WebView web;
	InputStream inputStream;
	private int responseCode;
	private String[] badgeData;
	private String exchangeResults;
	private String[] imgNames;
	private String UDID;
	private String clientPackage = "";
	private Context context = null;
	final String GamerShots = "RewardHub";
	Activity activity;
	private String badgeImgUrl;
	ListView list;
	ProgressBar pb;
	LazyAdapter adapter;
	TextView listtitle;
	LinearLayout layout;
	/**
	 * Page number the footer button passes as the "page" extra to the next BadgeListing: badgepage
	 * + 1, or 2 when there are no extras.
	 */
	private int nextpage;
	Bundle b;
	Button btn;
	private String appID;
	/**
	 * Sent as the useronly form field; stays "0" unless a filterUser extra replaces it.
	 */
	private String useronly = "0";
	/**
	 * Becomes 1 after the first badge page finishes, so title and window progress are only driven
	 * for later navigations while the dialog covers the first load.
	 */
	private int firsttime = 0;

	public static final String PREFS_READ = "PREFS_READ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		UDID = mTelephonyMgr.getDeviceId();
		if(Utils.testEmpty(UDID)){
			UDID=Secure.getString(getContentResolver(),
                    Secure.ANDROID_ID); 
		}
		context = getApplicationContext();
		clientPackage = context.getPackageName();
		activity = this;
		
		// TEST CONNECTION AND SHOW MESSAGE IF NEEDED
		int conn = Utils.testConnection();
		// Result 1 runs the listing task; 2 and every other value show a message, each with its
		// own wording, and finish.
		if(conn==1){
			new openBadgeListing().execute();
		}
		else if(conn==2){
			Toast.makeText(activity, "There seems to be a problem fetching this badge list, please try again soon.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		else{
			Toast.makeText(activity, "Internet access is needed in order to see this badge list.",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	private class openBadgeListing extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the views exist before any result
			// arrives.
			setContentView(activity.getResources().getIdentifier("talleria_listview",
					"layout", clientPackage));
			list = (ListView) findViewById(activity.getResources().getIdentifier("list", "id", clientPackage));
			listtitle = (TextView) findViewById(activity.getResources().getIdentifier("listtitle", "id", clientPackage));
			layout = (LinearLayout) findViewById(activity.getResources().getIdentifier("badgelayout", "id", clientPackage));
			btn = new Button(BadgeListing.this);
			b = getIntent().getExtras();
			// The three checks are independent, so later ones override the title and click
			// listener set by earlier ones; with both appID and page extras the title ends up as
			// the network list with Load more. Both "Find more badges" buttons start a
			// BadgeListing with no extras, which shows the full list from page one.
			if (b != null) {
				if (!Utils.testEmpty(b.getString("appID"))) {
					appID = b.getString("appID");
					listtitle.setText("Badges on this app");
					btn.setText("Find more badges");
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							final Context context = getBaseContext();
							Intent resultIntent = new Intent(context,
									BadgeListing.class);
							startActivity(resultIntent);
							finish();
						}
					});
				}
				if(!Utils.testEmpty(b.getString("filterUser"))){ 
					useronly = b.getString("filterUser");
					listtitle.setText("Badges you have earned");					
					btn.setText("Find more badges");
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							final Context context = getBaseContext();
							Intent resultIntent = new Intent(context,
									BadgeListing.class);
							startActivity(resultIntent);
							finish();
						}
					});
				}
				if (!Utils.testEmpty(b.getString("page"))) {
					// For page "3", badgepage is 3 and nextpage 4: the request asks for page 3,
					// and Load more starts a new BadgeListing with page "4" and finishes this one.
					badgepage = Integer.parseInt(b.getString("page").trim());
					nextpage = badgepage + 1;
					listtitle.setText("All badges on the network");
					btn.setText("Load more...");
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							final Context context = getBaseContext();
							Intent resultIntent = new Intent(context,
									BadgeListing.class);
							resultIntent.putExtra("page",
									Integer.toString(nextpage));
							startActivity(resultIntent);
							finish();
						}
					});
				}
			} else {
				listtitle.setText("All badges on the network");
				btn.setText("Load more...");
				nextpage = 2;
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						final Context context = getBaseContext();
						Intent resultIntent = new Intent(context,
								BadgeListing.class);
						resultIntent.putExtra("page", Integer.toString(nextpage));
						startActivity(resultIntent);
						finish();
					}
				});
			}
		}

		/**
		 * Runs on a worker thread; badgepage goes in the query string while udid, useronly and,
		 * when present, appID as dippa go in the form-encoded POST body.
		 */
		protected Void doInBackground(String... args) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.rewardhub.example/android/exchange/get-badge-listing.php?page="
							+ badgepage);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("udid", UDID));
				nameValuePairs.add(new BasicNameValuePair("useronly", useronly));
				if (!Utils.testEmpty(appID)) {
					nameValuePairs.add(new BasicNameValuePair("dippa", appID));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				StringBuffer buffer = new StringBuffer();
				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					Log.e(GamerShots, e.getMessage());
				}
				int contentLength = (int) response.getEntity()
						.getContentLength();
				// Reads the body 512 bytes at a time, turning each chunk into a String on its own
				// with the default charset.
				byte[] data = new byte[512];
				int len = 0;
				try {
					while (-1 != (len = inputStream.read(data))) {
						buffer.append(new String(data, 0, len));
					}
				} catch (IOException e) {
					Log.e(GamerShots, e.getMessage());
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(GamerShots, e.getMessage());
				}
				exchangeResults = buffer.toString().trim();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// On ClientProtocolException or IOException exchangeResults keeps its previous value,
			// null on the first run, so onPostExecute builds no list.
			return null;
		}

		protected void onPostExecute(Void unused) {
			// Expected reply: image names and badge data separated by one '*', each side split on
			// '^'; for "a.png^b.png*x^y" imgNames is [a.png, b.png] and badgeData is [x, y],
			// passed to LazyAdapter in matching order.
			if (!Utils.testEmpty(exchangeResults) && exchangeResults.contains("*")) {
				String[] badgeArray = exchangeResults.split("\\*");
				String badgeString = badgeArray[0];
				String badgeDataString = badgeArray[1];
				imgNames = badgeString.split("\\^");
				badgeData = badgeDataString.split("\\^");

				adapter = new LazyAdapter(activity, imgNames, badgeData);
				list.setAdapter(adapter);
				// The footer button appears when there are more than 50 images or any launch
				// extras exist; with no extras and exactly 50 images it is left out.
				if (imgNames.length > 50 || b != null) {
					layout.addView(btn);
				}

			}

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row id is the index into imgNames, so the right image name is chosen
					// only when LazyAdapter returns the position as the item id.
					badgeImgUrl = imgNames[(int) id];
					// Launch web view
					setContentView(activity.getResources().getIdentifier(
							"talleria_webview", "layout", clientPackage));
					// The list layout has just been replaced in this same activity, and no key
					// handling is overridden here, so Back leaves the activity rather than
					// returning to the list.
					progressBar = ProgressDialog
							.show(BadgeListing.this, "", "loading...");
					web = (WebView) findViewById(activity.getResources().getIdentifier("webview",
							"id", clientPackage));
					web.getSettings().setJavaScriptEnabled(true);
					web.setVisibility(View.INVISIBLE);
					web.getSettings().setJavaScriptCanOpenWindowsAutomatically(
							true);
					web.getSettings().setSupportMultipleWindows(true);
					web.getSettings().setSupportZoom(false);
					web.getSettings().setAllowFileAccess(true);
					web.setVerticalScrollBarEnabled(false);
					web.setHorizontalScrollBarEnabled(false);
					web.addJavascriptInterface(new JavaScriptInterface(),
							"Android");
					web.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							return false; // return false to load all urls inside
											// your app
						}

						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							Toast.makeText(
									activity,
									"Please verify you are connected to the web to continue. ",
									Toast.LENGTH_SHORT).show();
							finish();
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							web.setVisibility(View.VISIBLE);
							firsttime = 1;
						}
					});
					web.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view,
								int progress) {
							// Skipped until the first page has finished; after that progress 0 to
							// 100 maps to the window's 0 to 10000, so 30 becomes 3000.
							if (firsttime > 0) {
								activity.setTitle("Loading...");
								activity.setProgress(progress * 100);
								if (progress == 100) {
									activity.setTitle("");
								}
							}
						}
					});
					// Only passed to runOnUiThread and never started as a thread, so loadUrl runs
					// on the UI thread with the badgeImgUrl just picked.
					runOnUiThread(openListing);
				}
			});
			// Hides the list layout's loading indicator once the request is over, whether or not a
			// list was built.
			pb = (ProgressBar) findViewById(getResources().getIdentifier("ProgressBar", "id", clientPackage));
			pb.setVisibility(View.GONE);
		}
	}

	private Thread openListing = new Thread() {
		public void run() {
			try {
				web.loadUrl("http://rewardhub.example/android/exchange/android_apps_profile.php?udid="
						+ UDID + "&badgeImgUrl=" + badgeImgUrl);
			} catch (final Exception e) {
				Log.e(GamerShots, e.getMessage());
			}
		}
	};

	/**
	 * Starts at 1, so a listing without a page extra requests the first page.
	 */
	private int badgepage = 1;

	/**
	 * Exposed to page JavaScript as window.Android by the item click handler; genericProgress
	 * posts its UI work to the UI thread.
	 */
	final class JavaScriptInterface {
		@SuppressWarnings("unused")
		public void genericProgress() {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar = ProgressDialog.show(BadgeListing.this, "", "loading...");
					// Replaces the whole WebViewClient, so afterwards load errors no longer finish
					// the activity, the WebView visibility step no longer runs and firsttime is no
					// longer set.
					web.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
						}
					});
				}
			});
		}

		@SuppressWarnings("unused")
		public void loadApp(final String appUserID, final String appNameSpace) {
			// Reset first so a failed connection leaves 0 and skips the preference write and store
			// launch; only HTTP 200 continues.
			responseCode = 0;
			try {
				URL connectURL = new URL(
						"http://rewardhub.example/android/exchange/flag_app.php?hostpn="
								+ clientPackage + "&udid=" + UDID + "&newappPN="
								+ appNameSpace + "&auid=" + appUserID);
				URLConnection conn = connectURL.openConnection();
				// Only the status code is read; the response body is ignored.
				responseCode = ((HttpURLConnection) conn).getResponseCode();
			} catch (final Exception e) {
				Log.e(GamerShots, e.getMessage());
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {
				Context thisAppsContext = getApplicationContext();
				String mPackage = context.getPackageName();
				try {
					// Opens a context for this app's own package; if the lookup fails, the
					// application context from above is kept.
					thisAppsContext = context.createPackageContext(mPackage, 0);
				} catch (PackageManager.NameNotFoundException nnfe) {
				}
				SharedPreferences app_preferences = thisAppsContext
						.getSharedPreferences(PREFS_READ,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = app_preferences.edit();
				// Stores appUserID under the key appNameSpace in the PREFS_READ file, then opens
				// the store details page for that package with an ACTION_VIEW intent.
				editor.putString(appNameSpace, appUserID);
				editor.commit();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=" + appNameSpace));
				startActivity(intent);
			}

		}
	}

	/**
	 * Clears the adapter's image loader cache, then notifyDataSetChanged asks the list to redraw
	 * its rows.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};
}
