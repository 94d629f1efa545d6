/*
 * Runs a badge-reward screen: it reads a badge ID and app ID from the launching intent, then
 * either finishes at once or fetches the badge outcome from a web service on a background task. If
 * the badge ID is already stored in the PREFS_READ preferences, nothing is requested. The reply is
 * one caret-separated string: field 0 is a status code, field 1 the badge name, field 2 an image
 * URL and field 4 a flag that the save button reads. The background step fills exchangeResults and
 * badgeDrawable, and onPostExecute reads them on the UI thread to show the result and wire up
 * saving. Saving writes the badge ID into preferences, either directly or through a dialog that
 * also opens the Badge activity.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class RewardBadge extends Activity {
	/**
	 * UDID, appID and badgeID are filled in onCreate and are then reused both in the request URL
	 * and as the preferences key.
	 */
	private String clientPackage = "", UDID, appID, badgeID;
	private Context context = null;
	private String[] badgeData;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
	 * the background step returns, so the UI sees the finished values.
	 */
	private Drawable badgeDrawable;
	InputStream inputStream;
	private String exchangeResults;
	Bundle b;
	TextView badgeTitle, badgeDetails;
	ImageView badgeImage;
	ProgressBar pb;
	Activity activity;
	Button btn;
	LinearLayout layout;
	ListView list;
	LazyAdapter adapter;
	final String GamerShots = "Rewardly";
	/**
	 * Name of the private preferences file in which each saved badge is stored with its ID as both
	 * key and value.
	 */
	public static final String PREFS_READ = "PREFS_READ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony device ID is empty, the secure ANDROID_ID setting is used instead, so
		// the request always carries some device identifier.
		UDID = mTelephonyMgr.getDeviceId();
		if (Utils.testEmpty(UDID)) {
			UDID = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		context = getApplicationContext();
		clientPackage = context.getPackageName();
		activity = this;

		// This local b shadows the field of the same name, and the code expects both extras to be
		// present.
		Bundle b = getIntent().getExtras();
		badgeID = b.getString("badgeID");
		appID = b.getString("appID");

		// check for saved badge using pref data
		if (CheckForSavedBadge(badgeID)) {
			finish();
		} else {
			// check network connectivity
			int conn = Utils.testConnection();
			// Only code 1 starts the request; code 2 closes silently, and any other code shows the
			// connectivity toast first.
			if (conn == 1) {
				// make webservice call
				new badgeReward().execute();
			} else if (conn == 2) {
				finish();
			} else {
				Toast.makeText(activity,
						"Internet access is needed for badge rewards.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	private class badgeReward extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Layout and view IDs are looked up by name in the host package at runtime, so that
			// package must define resources with exactly these names.
			setContentView(activity.getResources().getIdentifier(
					"talleria_rewardbadge", "layout", clientPackage));
			badgeTitle = (TextView) findViewById(activity.getResources()
					.getIdentifier("badgeTitle", "id", clientPackage));
			badgeImage = (ImageView) findViewById(activity.getResources()
					.getIdentifier("badgeImage", "id", clientPackage));
			badgeDetails = (TextView) findViewById(activity.getResources()
					.getIdentifier("badgeDetails", "id", clientPackage));
			layout = (LinearLayout) findViewById(activity.getResources()
					.getIdentifier("rewardbadge", "id", clientPackage));

			btn = (Button) findViewById(activity.getResources().getIdentifier(
					"btnSaveBadge", "id", clientPackage));

			btn.setText("Save this badge?");
			// The save button stays hidden until a reply has been parsed.
			btn.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... args) {
			HttpClient httpclient = new DefaultHttpClient();
			// All parameters travel in the query string; the form entity attached below is empty.
			HttpPost httppost = new HttpPost(
					"http://www.rewardly.example/android/exchange/reward-badge.php?dippa="
							+ appID + "&pn=" + clientPackage + "&UDID=" + UDID
							+ "&badgeID=" + badgeID);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);

				StringBuffer buffer = new StringBuffer();

				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					Log.e(GamerShots, e.getMessage());
				}

				int size = (int) response.getEntity().getContentLength();
				int readBytes = 0;
				byte[] bytes = new byte[512];
				try {
					// The body is read in 512-byte chunks, and each chunk is turned into a string
					// on its own before being appended.
					while (-1 != (readBytes = inputStream.read(bytes))) {
						buffer.append(new String(bytes, 0, readBytes));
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
				// For a reply such as "7^Name^imageURL^x^1", data[2] is the image URL. The image
				// is fetched here so that this network call also stays off the UI thread.
				String[] data = exchangeResults.split("\\^");
				if (data.length > 2)
					badgeDrawable = LoadImageFromWebOperations(data[2]);
			} catch (ClientProtocolException e) {
				Log.e(GamerShots, e.getMessage());
			} catch (IOException e) {
				Log.e(GamerShots, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (!Utils.testEmpty(exchangeResults)) {
				// 7=earned now, 1=already earned, 0=authentication issue
				badgeData = exchangeResults.split("\\^");
				badgeTitle.setText(badgeData[0]);
				btn.setVisibility(View.VISIBLE);

				if (badgeData[0].trim().equals("7")) {
					badgeImage.setImageDrawable(badgeDrawable);
					badgeTitle.setText("Congratulations!");
					badgeDetails.setText("You have earned the " + badgeData[1]
							+ " badge.");
				} else if (badgeData[0].trim().equals("1")) {
					badgeImage.setImageDrawable(badgeDrawable);
					badgeTitle.setText("");
					badgeDetails.setText("You have already earned the "
							+ badgeData[1] + " badge.");
					btn.setVisibility(View.GONE);
					// An already-earned badge is recorded locally, so the next launch with this ID
					// finishes in onCreate.
					SaveBadgeLocal(badgeID);
				} else if (badgeData[0].trim().equals("0")) {
					badgeImage.setImageDrawable(badgeDrawable);
					badgeTitle.setText("");
					badgeDetails
							.setText("There is an issue authenticating the "
									+ badgeData[1]
									+ " badge, please contact the app developer.");
					btn.setVisibility(View.GONE);
				}

				// The progress bar is hidden for every non-empty reply, whichever status came
				// back.
				pb = (ProgressBar) findViewById(activity.getResources()
						.getIdentifier("ProgressBar", "id", clientPackage));
				pb.setVisibility(View.GONE);

				// Alert
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RewardBadge.this);
				// The dialog is built once here and is shown only from the save button, when field
				// 4 equals "0".
				builder.setMessage(
						"To save this badge you need a Rewardly profile.\n\nWould you like to create one now or login if you already have one?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// store local cache entry
										SaveBadgeLocal(badgeID);

										// Yes records the badge, opens Badge with the same appID
										// and badgeID extras, and closes this screen.
										Context c = getBaseContext();
										Intent resultIntent = new Intent(c,
												Badge.class);
										resultIntent.putExtra("appID", appID);
										resultIntent.putExtra("badgeID",
												badgeID);

										startActivity(resultIntent);
										finish();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// No only dismisses the dialog, so the user can press save
										// again.
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();

				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When field 4 is anything other than "0", the badge is saved locally
						// without the dialog.
						if (!badgeData[4].trim().equals("0")) {
							// store local cache entry
							SaveBadgeLocal(badgeID);

							badgeDetails.append("\n\n Your badge has been saved!");
							btn.setVisibility(View.GONE);
						} else {
							alert.show();
						}
					}
				});
			} else {
				// Request errors are only logged in doInBackground, so a failed call arrives here
				// as an empty result and shows this toast.
				Toast.makeText(activity,
						"Internet access is needed for badge rewards.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Opens preferences through a package context for the app's own package, falling back to the
	 * application context if that lookup fails. commit writes synchronously, and errors are only
	 * logged.
	 */
	public void SaveBadgeLocal(String bID) {
		try {
			Context c = getApplicationContext();

			String pname = context.getPackageName();
			try {
				c = context.createPackageContext(pname, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(GamerShots, e.getMessage());
			}

			SharedPreferences app_preferences = c.getSharedPreferences(
					PREFS_READ, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString(bID, bID);
			editor.commit();
		} catch (Exception ex) {
			Log.e(GamerShots, ex.getMessage());
		}
	}

	/**
	 * A non-empty stored value under the badge ID counts as saved. Any exception returns false, so
	 * the reward flow still runs.
	 */
	public boolean CheckForSavedBadge(String bID) {
		try {
			Context dc = getApplicationContext();

			SharedPreferences app_preferences = dc.getSharedPreferences(
					PREFS_READ, Context.MODE_PRIVATE);
			String checkedBadgeID = app_preferences.getString(bID, "");

			if (!Utils.testEmpty(checkedBadgeID)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			Log.e(GamerShots, ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns null on any failure, and a null drawable leaves the badge image empty.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			Log.e(GamerShots, e.getMessage());
		}
		return d;
	}
}
