/*
 * Shows one badge's page in a full-screen WebView. onCreate gathers a device identifier, the host
 * package name and the badgeID and appID extras, then sets up the WebView and its clients. It then
 * posts openListing to the UI thread to load a server page built from those values. A progress
 * dialog covers the hidden WebView until the first page finishes, and the window progress bar
 * follows later load progress. Page JavaScript can call genericProgress through the object
 * registered as "Android", Back steps through WebView history before leaving, and one menu item
 * closes the activity.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Badge extends Activity {
	/**
	 * Package name of the host application; layouts and view ids are looked up by name in this
	 * package with getIdentifier rather than through generated R constants.
	 */
	private String clientPackage = "";
	private Context context = null;
	final String GamerShots = "RewardHub";
	private String badgeID;
	private String appID;
	/**
	 * Device identifier sent to the server: the telephony device id, or Secure.ANDROID_ID when
	 * Utils.testEmpty accepts the telephony value.
	 */
	private String udid = "";
	private WebView web;
	private ProgressDialog progressBar;
	Activity activity;

	public static final String PREFS_READ = "PREFS_READ";

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		clientPackage = context.getPackageName();
		// Window features must be requested before setContentView below; Android throws if a
		// feature is requested after content is set, so this order has to stay.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		activity = this;
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		udid = mTelephonyMgr.getDeviceId();
		if(Utils.testEmpty(udid)){
			udid=Secure.getString(context.getContentResolver(),
                    Secure.ANDROID_ID); 
		}
		setContentView(activity.getResources().getIdentifier("talleria_webview",
				"layout", clientPackage));
		progressBar = ProgressDialog.show(this, "", "loading...");
		web = (WebView) findViewById(activity.getResources()
				.getIdentifier("webview", "id", clientPackage));
		// Kept invisible so a partly rendered page is not shown; onPageFinished makes it visible
		// and dismisses the dialog shown just above.
		web.setVisibility(View.INVISIBLE);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setSupportMultipleWindows(true);
		web.getSettings().setSupportZoom(false);
		web.getSettings().setAllowFileAccess(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.addJavascriptInterface(new JavaScriptInterface(), "Android");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false; // return false to load all urls inside your app
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(
						activity,
						"Please verify you are connected to the web to continue. ",
						Toast.LENGTH_SHORT).show();
				// Any load error ends the activity right after the toast instead of leaving an
				// error page on screen.
				finish();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				web.setVisibility(View.VISIBLE);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// WebChromeClient reports 0 to 100 while the window progress bar runs 0 to 10000,
				// so progress 45 becomes 4500; at 100 the title is cleared again.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle("");
				}
			}
		});
		// GET BADGE ID FROM ACTIVITY
		final Bundle extras = getIntent().getExtras();
		badgeID = extras.getString("badgeID");
		// appID is sent to the server as the dippa parameter alongside bID, udid and pn.
		appID = extras.getString("appID");
		runOnUiThread(openListing);
	}

	/**
	 * Only passed to runOnUiThread and never started as a thread, so run executes on the UI
	 * thread, where WebView calls must happen; exceptions are logged under the GamerShots tag.
	 */
	private Thread openListing = new Thread() {
		public void run() {
			try {
				web.loadUrl("http://www.rewardhub.example/android/exchange/remote_member_check_reward_badge.php?bID="
						+ badgeID
						+ "&udid="
						+ udid
						+ "&pn="
						+ clientPackage + "&dippa=" + appID);
			} catch (final Exception e) {
				Log.e(GamerShots, e.getMessage());
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the Back button on the webview
		final WebView web = (WebView) findViewById(getResources()
				.getIdentifier("webview", "id", clientPackage));
		boolean handled = false;
		// With Back and page history, one page is popped and the key is consumed; otherwise
		// default handling applies, which normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Menu.FIRST is 1, so the close item's id is 2, the value onOptionsItemSelected matches.
	 */
	public static final int Menu1 = Menu.FIRST + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu1, Menu.NONE, "Close this");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case Menu1:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Its methods are callable from page JavaScript as window.Android; such calls arrive off the
	 * UI thread, so UI work is posted with runOnUiThread.
	 */
	final class JavaScriptInterface {
		@SuppressWarnings("unused")
		public void genericProgress() {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar = ProgressDialog.show(Badge.this, "", "loading...");
					// Replaces the whole WebViewClient set in onCreate, so after this call load
					// errors no longer close the activity and finished pages only dismiss the
					// dialog.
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
	}
}
