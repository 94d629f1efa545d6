/*
 * Shows the user's referral code and lets them share it by mail, Facebook or Twitter, limiting
 * each social share to once per day through two flags and a timestamp kept in a local database
 * row. onCreate reads that row, resets it once more than 24 hours have passed, sets the share
 * icons and starts a background load of the user's points and referral totals. The Facebook
 * listener records the share in the row before posting, and a failed login rolls the row back
 * using the path code in For_facebookshare_check. Each ProgressHolder fetches server text in
 * getMessagelist into the shared response fields. Its updateContent then parses that text on the
 * main looper to refresh the zero-padded point counter and slide in an earned-points banner.
 */
package com.pridetro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * loginAccess, which every server request sends as the user id, comes from BaseActivity and is
 * separate from the User_id read in onCreate.
 */
public class ReferralPageActivity extends BaseActivity {
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private static final String MSG = "Message from FacebookSample";
	private static final String TAG = "FacebookSample";
	/**
	 * Permission list handed to FacebookConnector in onCreate.
	 */
	private static final String FACEBOOK_PERMISSION = "publish_stream";

	/**
	 * In-memory copy of the facebookshare column: 0 means no Facebook share in the current day
	 * window, 1 means one was recorded; the click listener branches on it.
	 */
	int FB_share = 0;
	/**
	 * In-memory copy of the twittershare column, with the same 0/1 meaning as FB_share.
	 */
	int TW_share = 0;

	/**
	 * Text of the row's dateandtime column, or the marker "empty" when onCreate has just inserted
	 * a fresh row or a failed Facebook login cleared the date.
	 */
	String Date_Time;
	private FacebookConnector facebookConnector;
	EditText etReferralCode;
	ImageView iv_shareviamail, iv_shareonfacebook, iv_shareontwitter;
	ClipboardManager clipBoard;
	private HttpEntity entity;
	private HttpResponse response;
	private SharedPreferences prefs;
	/**
	 * Both handlers are bound to the thread that constructs the activity and are used to post the
	 * toast runnables.
	 */
	private final Handler mTwitterHandler = new Handler();
	private final Handler mFacebookHandler = new Handler();
	TextView tv_No_ReferredUser;
	private String responseText, responseText_No_Referred_User;
	/**
	 * Set to true by mUpdateFacebookNotification once a wall post has run through
	 * postMessageInThread.
	 */
	Boolean fbUpdate = false;

	int User_id, Points;
	String strReferralCode;
	/**
	 * Records which Facebook path ran last: 1 is the first share of the window (date written), 2
	 * is a share after Twitter opened the window (date kept), 3 is a share after the day expired
	 * (row reset). onAuthFail reads it to undo the matching row change.
	 */
	int For_facebookshare_check = 0;
	/**
	 * Twitter path code with the same 1/2/3 meaning; it is also sent as the "checktw" extra when
	 * Twitter login is needed.
	 */
	int For_twittershare_check = 0;
	/**
	 * Date read from the row before a Facebook share resets it, kept so case 3 of onAuthFail can
	 * write it back.
	 */
	java.util.Date saved_date;
	/**
	 * Twitter counterpart of saved_date, filled only in the TW_share == 1 branch.
	 */
	java.util.Date t_saved_date;
	/**
	 * Set to true whenever the Facebook share task is started, and to false when login fails.
	 */
	Boolean success = false;
	/**
	 * Held in a field so the auth callbacks can remove this same listener from SessionEvents.
	 */
	SessionEvents.AuthListener listener = null;
	private ThreadPreLoader mTask;
	/**
	 * Main-looper handler that every updateContent posts its view work to, so the views change on
	 * the main thread whichever thread calls updateContent.
	 */
	private Handler mHandler;
	LinearLayout lv_notification_point;
	TextView tv_points_notification;
	ViewFlipper vf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before any click or onActivityResult, since both reach Facebook through this
		// connector.
		facebookConnector = new FacebookConnector(FACEBOOK_APPID, this, getApplicationContext(), new String[] { FACEBOOK_PERMISSION });

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		lv_notification_point = (LinearLayout) findViewById(R.id.header_barpart2);
		tv_points_notification = (TextView) findViewById(R.id.tv_notification_of_points);

		// Each holder receives its label text here, before any holder is handed to a
		// ThreadPreLoader.
		mShareFacebookProgressHolder.initHolder(this, "Sharing on Facebook");
		mShareTwitterProgressHolder.initHolder(this, "Sharing on Twitter");
		mReferredUserAndBonusPointProgressHolder.initHolder(this, "Loading Referral Sharing Page..");
		mPointNotificationProgressHolder.initHolder(this, "Loading....");
		// The referral-and-points load starts as soon as the page opens; its updateContent posts
		// through mHandler, which is assigned on the following lines.
		mTask = new ThreadPreLoader(mReferredUserAndBonusPointProgressHolder);
		mHandler = new Handler(Looper.getMainLooper());
		mTask.execute();

		tv_No_ReferredUser = (TextView) findViewById(R.id.tv_bonuspointbyreferral);
		iv_shareviamail = (ImageView) findViewById(R.id.iv_shareviewmail);
		iv_shareviamail.setOnClickListener(mShareViaMail);
		iv_shareonfacebook = (ImageView) findViewById(R.id.iv_shareonfacebook);
		iv_shareonfacebook.setOnClickListener(mShareOnFacebook);

		iv_shareontwitter = (ImageView) findViewById(R.id.iv_shareontwitter);
		iv_shareontwitter.setOnClickListener(mShareOnTwitter);
		etReferralCode = (EditText) findViewById(R.id.et_referralcode);
		// Tapping the code field copies its text to the clipboard.
		etReferralCode.setOnClickListener(mEditTextReferrralCodeListner);
		clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// This local prefs hides the field of the same name; it reads the default preferences
		// through mContext.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// User_id and Points are used only for the new database row that is created below when the
		// table is empty.
		User_id = prefs.getInt("loginAccess", 0);
		Points = prefs.getInt("points", 0);
		strReferralCode = prefs.getString("referralcode", "");
		etReferralCode.setText(strReferralCode);

		mPrefs = getPreferences(MODE_PRIVATE);

		try {
			// Creates the database if needed and opens it; a failed create is only shown as a
			// toast, and openDataBase is still attempted.
			DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
			try {
				dbAdapter.createDataBase();
			} catch (IOException e) {
				Toast.makeText(ReferralPageActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			dbAdapter.openDataBase();
			Cursor c = dbAdapter.getShare_info();
			// The first three lookups discard their results; only the date and both flag indexes
			// are kept, and they are reused after reset below.
			c.getColumnIndex("rowid");
			c.getColumnIndex("userid");
			c.getColumnIndex("points");
			int date = c.getColumnIndex("dateandtime");
			int fbshare = c.getColumnIndex("facebookshare");
			int twshare = c.getColumnIndex("twittershare");
			// No row yet: insert one with an empty date and both flags at 0, and set Date_Time to
			// "empty" so the click listeners reread the row later.
			if (c.getCount() == 0) {
				dbAdapter.createntry(User_id, Points, "", 0, 0);
				Date_Time = "empty";
				iv_shareonfacebook.setImageResource(R.drawable.shareviafacebook);
				iv_shareontwitter.setImageResource(R.drawable.shareviatwitter);
				c.close();
				dbAdapter.close();

			} else {
				c.moveToFirst();
				Date_Time = c.getString(date);
				FB_share = c.getInt(fbshare);
				TW_share = c.getInt(twshare);

				SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date c_date = new java.util.Date();
				// An empty stored date counts as now, giving a difference of 0 and no reset.
				java.util.Date saved_date = Date_Time.length() == 0 ? c_date : outputFormat.parse(Date_Time);
				// Example: a row saved 25 hours ago gives 90000 seconds, above the 86400 limit, so
				// the row is reset; one saved 23 hours ago gives 82800 and keeps its flags.
				long diffInMs = c_date.getTime() - saved_date.getTime();
				long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
				// share state is reset once more than a day has passed since the last share
				if (diffInSec > (24 * 60 * 60)) {
					// After reset the row is read again so the in-memory flags match what reset
					// wrote.
					dbAdapter.reset();
					c.close();
					c = dbAdapter.getShare_info();
					c.moveToFirst();
					FB_share = c.getInt(fbshare);
					TW_share = c.getInt(twshare);
					iv_shareonfacebook.setImageResource(R.drawable.shareviafacebook);
					iv_shareontwitter.setImageResource(R.drawable.shareviatwitter);
				} else {
					// Within the day window an icon shows its off image when its flag is 1.
					if (FB_share == 1) {
						iv_shareonfacebook.setImageResource(R.drawable.shareviafacebookoff);
					} else {
						iv_shareonfacebook.setImageResource(R.drawable.shareviafacebook);
					}
					if (TW_share == 1) {
						iv_shareontwitter.setImageResource(R.drawable.shareviatwitteroff);
					} else {
						iv_shareontwitter.setImageResource(R.drawable.shareviatwitter);
					}
				}

				c.close();
				dbAdapter.close();
				// Intent extras are only checked when a row already existed.
				Bundle extra = getIntent().getExtras();

				if (extra != null) {
					final String query = extra.getString("success");
					// An extra "success" equal to "Tweet" sends the referral tweet right away if
					// Twitter is authenticated, marks the Twitter icon off and starts the Twitter
					// points task.
					if (query.equals("Tweet")) {
						if (TwitterUtils.isAuthenticated(prefs)) {
							TwitterUtils.sendTweet(prefs, "Download @PrideTro. Earn points and win prizes! Use my referral code "
									+ strReferralCode + " to receive 25 bonus points. http://bit.ly/ww4URD");
							mTwitterHandler.post(mUpdateTwitterNotification);
							iv_shareontwitter.setImageResource(R.drawable.shareviatwitteroff);
							mTask = new ThreadPreLoader(mShareTwitterProgressHolder);
							mTask.execute();
							// mHandler is rebuilt on the main looper after each task start;
							// updateContent reads the field at the moment it posts.
							mHandler = new Handler(Looper.getMainLooper());
						}
					}

				}
			}
		} catch (Exception e) {
			// Any failure here, including a stored date that does not parse, is only logged, and
			// the icons keep whatever images were already set.
			Log.e("dbfb", e.toString());
		}

	}

	private OnClickListener mShareOnFacebook = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// facebook sharing
			Log.e("fbvar", "" + FB_share);
			Log.e("twtah", "" + TW_share);
			// FB_share == 0: the row is updated before postMessage, so the share is counted even
			// while login is still pending; onAuthFail undoes it if login fails.
			if (FB_share == 0) {
				DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
				try {
					dbAdapter.createDataBase();
				} catch (IOException e) {
				}
				dbAdapter.openDataBase();

				// When neither network has shared in this window, this share opens it by writing
				// the current time; when Twitter already has, the existing date is kept so the
				// window still counts from the first share.
				if (TW_share == 0) {
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date c_date = new java.util.Date();
					String s_date = outputFormat.format(c_date).toString();
					dbAdapter.updateentry("FaceBook", s_date);
					Cursor c = dbAdapter.getShare_info();
					c.moveToFirst();
					int fbshare = c.getColumnIndex("facebookshare");
					// The flag is read back from the row instead of being set directly, so memory
					// matches whatever updateentry stored.
					FB_share = c.getInt(fbshare);
					c.close();
					dbAdapter.close();
					postMessage();
					For_facebookshare_check = 1;
				} else {
					dbAdapter.updatewithoutdate("FaceBook");
					Cursor c = dbAdapter.getShare_info();
					c.moveToFirst();
					int fbshare = c.getColumnIndex("facebookshare");
					FB_share = c.getInt(fbshare);
					c.close();
					dbAdapter.close();
					postMessage();
					For_facebookshare_check = 2;
				}

			} else if (FB_share == 1) {
				try {
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date c_date = new java.util.Date();
					DBAdapter dbAdapter;
					Cursor c;

					// Both branches reread the date from the row; the "empty" marker only means
					// the cached Date_Time is not a date that can be parsed.
					if (Date_Time.equals("empty")) {
						dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
						try {
							dbAdapter.createDataBase();
						} catch (IOException e) {
						}
						dbAdapter.openDataBase();
						c = dbAdapter.getShare_info();
						int date = c.getColumnIndex("dateandtime");
						c.moveToFirst();
						Date_Time = c.getString(date);
						saved_date = outputFormat.parse(c.getString(date));
						c.close();
						dbAdapter.close();
					} else {
						dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
						try {
							dbAdapter.createDataBase();
						} catch (IOException e) {
						}
						dbAdapter.openDataBase();
						c = dbAdapter.getShare_info();
						int date = c.getColumnIndex("dateandtime");
						c.moveToFirst();
						Date_Time = c.getString(date);
						saved_date = outputFormat.parse(c.getString(date));
						c.close();
						dbAdapter.close();
						saved_date = outputFormat.parse(Date_Time);
					}

					long diffInMs = c_date.getTime() - saved_date.getTime();
					long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

					// Past the day limit the row is reset, the Facebook share is recorded with the
					// current time and both flags are reloaded, while saved_date still holds the
					// old date for the path 3 rollback.
					if (diffInSec > (24 * 60 * 60)) {
						dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
						try {
							dbAdapter.createDataBase();
						} catch (IOException e) {
						}
						dbAdapter.openDataBase();
						dbAdapter.reset();
						String s_date = outputFormat.format(c_date).toString();

						dbAdapter.updateentry("FaceBook", s_date);
						iv_shareonfacebook.setImageResource(R.drawable.shareviafacebookoff);
						c = dbAdapter.getShare_info();
						c.moveToFirst();
						int fbshare = c.getColumnIndex("facebookshare");
						int twshare = c.getColumnIndex("twittershare");

						FB_share = c.getInt(fbshare);
						TW_share = c.getInt(twshare);

						c.close();
						dbAdapter.close();
						postMessage();
						For_facebookshare_check = 3;
					}
				} catch (Exception d) {
					Log.d("Dateerror", d.toString());
				}
			}
		}
	};

	private OnClickListener mShareOnTwitter = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("twtah", "" + TW_share);
			// TW_share == 0: when authenticated the tweet is sent at once, otherwise
			// PrepareRequestTokenActivity opens with the path code in "checktw"; unlike Facebook,
			// the row is written only after the tweet, so the login branch leaves it unchanged.
			if (TW_share == 0) {
				DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
				try {
					dbAdapter.createDataBase();
				} catch (IOException e) {
				}
				dbAdapter.openDataBase();
				// As with Facebook, the current time is written only when Facebook has not already
				// opened the window.
				if (FB_share == 0) {
					try {
						if (TwitterUtils.isAuthenticated(prefs)) {
							TwitterUtils.sendTweet(prefs, "Download @PrideTro. Earn points and win prizes! Use my referral code "
									+ strReferralCode + " to receive 25 bonus points. http://bit.ly/ww4URD");
							mTwitterHandler.post(mUpdateTwitterNotification);
							mTask = new ThreadPreLoader(mShareTwitterProgressHolder);
							mTask.execute();
							mHandler = new Handler(Looper.getMainLooper());
							For_twittershare_check = 1;
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							java.util.Date c_date = new java.util.Date();
							String s_date = outputFormat.format(c_date).toString();
							dbAdapter.updateentry("Twitter", s_date);
							Cursor c = dbAdapter.getShare_info();
							c.moveToFirst();
							int twshare = c.getColumnIndex("twittershare");

							TW_share = c.getInt(twshare);

							c.close();
							dbAdapter.close();
						} else {
							Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
							For_twittershare_check = 1;
							i.putExtra("checktw", For_twittershare_check);
							startActivity(i);
						}

						// Runs after both branches, so the login path also closes the adapter.
						dbAdapter.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (TwitterUtils.isAuthenticated(prefs)) {
							TwitterUtils.sendTweet(prefs, "Download @PrideTro. Earn points and win prizes! Use my referral code "
									+ strReferralCode + " to receive 25 bonus points. http://bit.ly/ww4URD");
							mTwitterHandler.post(mUpdateTwitterNotification);
							mTask = new ThreadPreLoader(mShareTwitterProgressHolder);
							mTask.execute();
							mHandler = new Handler(Looper.getMainLooper());
							For_twittershare_check = 2;
							dbAdapter.updatewithoutdate("Twitter");
							Cursor c = dbAdapter.getShare_info();
							c.moveToFirst();
							int twshare = c.getColumnIndex("twittershare");
							TW_share = c.getInt(twshare);
							c.close();
							dbAdapter.close();
						} else {
							Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
							For_twittershare_check = 2;
							i.putExtra("checktw", For_twittershare_check);
							startActivity(i);
						}

						dbAdapter.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (TW_share == 1) {
				try {
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date c_date = new java.util.Date();
					DBAdapter dbAdapter;
					Cursor c;

					if (Date_Time.equals("empty")) {
						dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
						try {
							dbAdapter.createDataBase();
						} catch (IOException e) {
						}
						dbAdapter.openDataBase();
						c = dbAdapter.getShare_info();
						int date = c.getColumnIndex("dateandtime");
						c.moveToFirst();
						Date_Time = c.getString(date);
						t_saved_date = outputFormat.parse(c.getString(date));
						c.close();
						dbAdapter.close();
					} else {
						dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
						try {
							dbAdapter.createDataBase();
						} catch (IOException e) {
						}
						dbAdapter.openDataBase();
						c = dbAdapter.getShare_info();
						int date = c.getColumnIndex("dateandtime");
						c.moveToFirst();
						Date_Time = c.getString(date);
						t_saved_date = outputFormat.parse(c.getString(date));
						c.close();
						dbAdapter.close();
						t_saved_date = outputFormat.parse(Date_Time);
					}

					long diffInMs = c_date.getTime() - t_saved_date.getTime();
					long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

					// Past the limit the tweet is sent first, then the row is reset and rewritten
					// with the current time as Twitter's share, and both flags are reloaded.
					if (diffInSec > (24 * 60 * 60)) {
						try {
							if (TwitterUtils.isAuthenticated(prefs)) {
								TwitterUtils.sendTweet(prefs, "Download @PrideTro. Earn points and win prizes! Use my referral code "
										+ strReferralCode + " to receive 25 bonus points. http://bit.ly/ww4URD");
								mTwitterHandler.post(mUpdateTwitterNotification);
								mTask = new ThreadPreLoader(mShareTwitterProgressHolder);
								mTask.execute();
								mHandler = new Handler(Looper.getMainLooper());
								For_twittershare_check = 3;
								dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
								try {
									dbAdapter.createDataBase();
								} catch (IOException e) {

								}
								dbAdapter.openDataBase();
								dbAdapter.reset();
								String s_date = outputFormat.format(c_date).toString();
								dbAdapter.updateentry("Twitter", s_date);
								c = dbAdapter.getShare_info();
								c.moveToFirst();
								int twshare = c.getColumnIndex("twittershare");
								int fbshare = c.getColumnIndex("facebookshare");

								TW_share = c.getInt(twshare);
								FB_share = c.getInt(fbshare);
								c.close();
								dbAdapter.close();
							} else {
								// Login is needed first; path code 3 goes along in "checktw".
								Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
								For_twittershare_check = 3;
								i.putExtra("checktw", For_twittershare_check);
								startActivity(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception d) {
					Log.d("Dateerror", d.toString());
				}
			}
		}
	};

	/**
	 * Opens the mail chooser only when checkConnection returns true; otherwise the tap does
	 * nothing.
	 */
	private void loadPages() {
		if (checkConnection())
			connection();
	}

	private OnClickListener mEditTextReferrralCodeListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the field's current text, which may differ from strReferralCode if the user
			// edited it.
			clipBoard.setText(etReferralCode.getText());
		}
	};

	private OnClickListener mShareViaMail = new OnClickListener() {

		@Override
		public void onClick(View v) {
			loadPages();
		}
	};

	/**
	 * Builds an ACTION_SEND intent whose text carries strReferralCode and lets the user pick the
	 * sending app through a chooser.
	 */
	public void connection() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");

		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"Check out the mobile app “Prize Per Day.” You can earn points for great prizes, vacations and more! Use my referral code "
								+ strReferralCode + " when signing up to receive 25 free bonus points. http://bit.ly/ww4URD");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	@Override
	public int getLayoutXML() {
		return R.layout.referralpage;
	}

	/**
	 * With a valid Facebook session the share task starts at once; otherwise a listener is
	 * registered and login starts, so the task or the row rollback runs when login finishes.
	 */
	public void postMessage() {
		if (facebookConnector.getFacebook().isSessionValid()) {
			mTask = new ThreadPreLoader(mShareFacebookProgressHolder);
			mTask.execute();
			mHandler = new Handler(Looper.getMainLooper());
			success = true;
		} else {
			listener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					Log.e("not login", "bbb");
					// Each callback removes the listener first, so a later login does not trigger
					// it again.
					SessionEvents.removeAuthListener(listener);
					mTask = new ThreadPreLoader(mShareFacebookProgressHolder);
					mTask.execute();
					mHandler = new Handler(Looper.getMainLooper());
					success = true;
				}

				@Override
				public void onAuthFail(String error) {
					Log.e("not login", "aaa");
					success = false;

					SessionEvents.removeAuthListener(listener);

					DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(ReferralPageActivity.this);
					try {
						dbAdapter.createDataBase();
					} catch (IOException e) {

					}
					dbAdapter.openDataBase();
					// roll back the share state recorded before login was attempted
					switch (For_facebookshare_check) {
					// Path 1 clears the date along with the flag, returning the row to unused;
					// Date_Time becomes "empty" so the next tap rereads the row.
					case 1:
						dbAdapter.updateentryifcancel("FaceBook", "");
						Date_Time = "empty";
						FB_share = 0;
						Log.e("not login", "aaa1");
						break;
					// Path 2 clears only the Facebook flag and keeps the date that Twitter's share
					// wrote.
					case 2:
						dbAdapter.updatewithoutdateidcancel("FaceBook");
						FB_share = 0;
						Log.e("not login", "aaa2");
						break;
					// Path 3 writes back the pre-reset date from saved_date and sets FB_share back
					// to 1, so the earlier share keeps blocking a new one within its day.
					case 3:
						SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String s_date = outputFormat.format(saved_date).toString();
						dbAdapter.updateentryifcancel("FaceBook", s_date);
						FB_share = 1;
						Log.e("not login", "aaa3");
						break;

					// Any other value, such as 0 before any Facebook tap, changes nothing.
					default:
						break;
					}
					dbAdapter.close();
				}
			};
			SessionEvents.addAuthListener(listener);
			facebookConnector.login();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result to the Facebook client so a login started by
		// postMessage can complete.
		facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Posted through mFacebookHandler after a wall post from postMessageInThread, so the toast
	 * runs on that handler's thread.
	 */
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "You shared on Facebook! Come back tomorrow and share again.", Toast.LENGTH_LONG).show();
			try {
				fbUpdate = true;
			} catch (Exception e) {
				Log.e("update", e.toString());
			}
		}
	};

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Tweet sent! Tweet again tomorrow.", Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * Posts to the wall on a new thread, then posts the success toast; if the post throws, the
	 * error is logged and no toast is shown.
	 */
	private void postMessageInThread() {
		Thread t = new Thread() {
			public void run() {
				try {
					facebookConnector.postMessageOnWall(getFacebookMsg());
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};
		t.start();
	}

	/**
	 * Same referral text as the mail message, built from strReferralCode.
	 */
	private String getFacebookMsg() {
		return "Check out the mobile app Prize Per Day. You can earn points for great prizes, vacations and more! Use my referral code "
				+ strReferralCode + " when signing up to receive 25 free bonus points. http://bit.ly/ww4URD";
	}

	private ProgressHolder mShareFacebookProgressHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {
			try {
				facebookConnector.postMessageOnWall(getFacebookMsg());
			} catch (Exception ex) {
				Log.e(TAG, "Error sending msg", ex);
			}
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/callback_gain_points.php";

				HttpPost httpPost = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				// The credit call sends the id under "userid", while get_points below expects
				// "user_id".
				nameValuePairs.add(new BasicNameValuePair("userid", loginAccess + ""));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httpPost);

				entity = response.getEntity();

				// The credit response body is consumed only for logging.
				Log.e("responsetextcallbackupdate", EntityUtils.toString(entity));

				HttpClient httpclient1 = new DefaultHttpClient();
				url_src = AppConfig.strSitePrefix + "mobile/API/get_points.php";

				HttpPost httpPost1 = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				nameValuePairs1.add(new BasicNameValuePair("user_id", loginAccess + ""));
				httpPost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

				HttpResponse response1 = httpclient1.execute(httpPost1);

				HttpEntity entity1 = response1.getEntity();

				responseText = EntityUtils.toString(entity1);
				Log.e("response", responseText);

				return true;

			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// The total arrives as "points~bonus"; for example "145~0" gives points
						// 145 and a bonus field of "0".
						String[] Points_BonusPoints = responseText.split("~");
						int points = Integer.parseInt(Points_BonusPoints[0]);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ReferralPageActivity.this);
						// The previous stored total is read before it is overwritten, so the gain
						// can be computed below.
						int pre_points = prefs.getInt("points", 0);
						prefs.edit().putInt("points", points).commit();

						// Pads the total to eight digits, e.g. 42 becomes "00000042" and 12345
						// becomes "00012345"; zero or less shows all zeros, and 100000000 or more
						// matches no branch and leaves the text unchanged.
						if (points > 0) {
							
							if (points < 10) {
								mTvPoints.setText("0000000" + points);
							} else if (points > 9 && points < 100) {
								mTvPoints.setText("000000" + points);
							} else if (points > 99 && points < 1000) {
								mTvPoints.setText("00000" + points);
							} else if (points > 999 && points < 10000) {
								mTvPoints.setText("0000" + points);
							} else if (points > 9999 && points < 100000) {
								mTvPoints.setText("000" + points);
							} else if (points > 99999 && points < 1000000) {
								mTvPoints.setText("00" + points);
							} else if (points > 999999 && points < 10000000) {
								mTvPoints.setText("0" + points);
							} else if (points > 9999999 && points < 100000000) {
								mTvPoints.setText("" + points);
							}
						} else {
							mTvPoints.setText("00000000");
						}
						// Once points are refreshed, the Facebook icon shows as used.
						iv_shareonfacebook.setImageResource(R.drawable.shareviafacebookoff);

						// With no bonus field or a bonus of "0", the banner shows the gain over
						// the stored total: 120 stored and 145 returned shows 25. With nothing
						// stored yet (0) or no gain, the bar is hidden instead.
						if (Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0")) {
							if (pre_points > 0 && (points - pre_points) > 0) {
								int earn_point = points - pre_points;
								tv_points_notification.setText("You have earned " + String.valueOf(earn_point) + " Points!");
								vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
								vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
								vf.showNext();
								// The banner slides in, then after 3 seconds slides on and the bar
								// is hidden; the ticks do nothing.
								CountDownTimer push = new CountDownTimer(3000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
									}

									@Override
									public void onFinish() {
										vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
										vf.showNext();
										lv_notification_point.setVisibility(View.GONE);
									}
								}.start();
							} else {
								lv_notification_point.setVisibility(View.GONE);
							}

						} else {
							// A nonzero bonus field is shown as received; here the bar stays
							// visible after the timer ends.
							tv_points_notification.setText("You have earned " + Points_BonusPoints[1] + " Points!");
							vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
							vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
							vf.showNext();
							CountDownTimer push = new CountDownTimer(3000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
									vf.showNext();
								}
							}.start();

						}
					} catch (NumberFormatException e) {
						Log.d("FacebookSample", e.getMessage(), e);

					}
				}
			});
		}
	};

	/**
	 * Runs at page open: fetches the point total, then the referral summary, storing each in its
	 * own field.
	 */
	private ProgressHolder mReferredUserAndBonusPointProgressHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {

			try {
				HttpClient httpclient1 = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/get_points.php";

				HttpPost httpPost1 = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				nameValuePairs1.add(new BasicNameValuePair("user_id", loginAccess + ""));
				httpPost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

				HttpResponse response1 = httpclient1.execute(httpPost1);

				HttpEntity entity1 = response1.getEntity();

				responseText = EntityUtils.toString(entity1);

				HttpClient httpclient = new DefaultHttpClient();
				// This endpoint answers with "count~bonus" for the referral summary line.
				url_src = AppConfig.strSitePrefix + "mobile/API/no_referral_user.php";

				HttpPost httpPost = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				nameValuePairs.add(new BasicNameValuePair("userid", loginAccess + ""));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httpPost);

				HttpEntity entity = response.getEntity();

				responseText_No_Referred_User = EntityUtils.toString(entity);
				Log.e("responsetextcallbackupdate", responseText_No_Referred_User);

				return true;

			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					try {

						// For example "3~75" reads "You have referred 3 users and earned 75 bonus
						// points. Keep Sharing!".
						String[] No_RefeUserAnd_BonusPoint = responseText_No_Referred_User.split("~");
						tv_No_ReferredUser.setText("You have referred " + No_RefeUserAnd_BonusPoint[0] + " users and earned "
								+ No_RefeUserAnd_BonusPoint[1] + " bonus points. Keep Sharing!");
						String[] Points_BonusPoints = responseText.split("~");
						int points = Integer.parseInt(Points_BonusPoints[0]);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ReferralPageActivity.this);
						int pre_points= prefs.getInt("points", 0);
						prefs.edit().putInt("points", points).commit();

						if (points > 0) {
							if (points < 10) {
								mTvPoints.setText("0000000" + points);
							} else if (points > 9 && points < 100) {
								mTvPoints.setText("000000" + points);
							} else if (points > 99 && points < 1000) {
								mTvPoints.setText("00000" + points);
							} else if (points > 999 && points < 10000) {
								mTvPoints.setText("0000" + points);
							} else if (points > 9999 && points < 100000) {
								mTvPoints.setText("000" + points);
							} else if (points > 99999 && points < 1000000) {
								mTvPoints.setText("00" + points);
							} else if (points > 999999 && points < 10000000) {
								mTvPoints.setText("0" + points);
							} else if (points > 9999999 && points < 100000000) {
								mTvPoints.setText("" + points);
							}
						} else {
							mTvPoints.setText("00000000");
						}
						// Unlike the share holders, the bar stays visible when there is no gain,
						// and the share icons are not touched.
						if (Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0")) {
							if (pre_points > 0) {
								if ((points - pre_points) > 0) {
									int earn_point = points - pre_points;
									tv_points_notification.setText("You have earned " + String.valueOf(earn_point) + " Points!");
									vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
									vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
									vf.showNext();
									CountDownTimer push = new CountDownTimer(3000, 1000) {

										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
											vf.showNext();
											lv_notification_point.setVisibility(View.GONE);
										}
									}.start();
								}							
							}

						} else {
							tv_points_notification.setText("You have earned " + Points_BonusPoints[1] + " Points!");
							vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
							vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
							vf.showNext();
							CountDownTimer push = new CountDownTimer(3000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
									vf.showNext();
								}
							}.start();
						}

					}

					catch (NumberFormatException e) {
						Log.d("FacebookSample", e.getMessage(), e);

					}
				}
			});
		};
	};

	/**
	 * Makes the same two server calls as the Facebook holder, without the wall post.
	 */
	private ProgressHolder mShareTwitterProgressHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/callback_gain_points.php";

				HttpPost httpPost = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				nameValuePairs.add(new BasicNameValuePair("userid", loginAccess + ""));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(httpPost);

				entity = response.getEntity();

				// The credit response body is consumed only for logging.
				Log.e("responsetextcallbackupdate", EntityUtils.toString(entity));

				HttpClient httpclient1 = new DefaultHttpClient();
				url_src = AppConfig.strSitePrefix + "mobile/API/get_points.php";

				HttpPost httpPost1 = new HttpPost(url_src);

				List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(1);
				System.out.println("earnpointslogin id++++" + loginAccess);
				nameValuePairs1.add(new BasicNameValuePair("user_id", loginAccess + ""));
				httpPost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

				HttpResponse response1 = httpclient1.execute(httpPost1);

				HttpEntity entity1 = response1.getEntity();

				responseText = EntityUtils.toString(entity1);
				Log.e("response", responseText);

				return true;

			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					try {
						String[] Points_BonusPoints = responseText.split("~");
						int points = Integer.parseInt(Points_BonusPoints[0]);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ReferralPageActivity.this);
						int pre_points = prefs.getInt("points", 0);
						prefs.edit().putInt("points", points).commit();

						if (points > 0) {
							if (points < 10) {
								mTvPoints.setText("0000000" + points);
							} else if (points > 9 && points < 100) {
								mTvPoints.setText("000000" + points);
							} else if (points > 99 && points < 1000) {
								mTvPoints.setText("00000" + points);
							} else if (points > 999 && points < 10000) {
								mTvPoints.setText("0000" + points);
							} else if (points > 9999 && points < 100000) {
								mTvPoints.setText("000" + points);
							} else if (points > 99999 && points < 1000000) {
								mTvPoints.setText("00" + points);
							} else if (points > 999999 && points < 10000000) {
								mTvPoints.setText("0" + points);
							} else if (points > 9999999 && points < 100000000) {
								mTvPoints.setText("" + points);
							}
						} else {
							mTvPoints.setText("00000000");
						}
						// Once points are refreshed, the Twitter icon shows as used.
						iv_shareontwitter.setImageResource(R.drawable.shareviatwitteroff);
						if (Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0")) {
							if (pre_points > 0 && (points - pre_points) > 0) {
								int earn_point = points - pre_points;
								tv_points_notification.setText("You have earned " + String.valueOf(earn_point) + " Points!");
								vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
								vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
								vf.showNext();
								CountDownTimer push = new CountDownTimer(3000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
									}

									@Override
									public void onFinish() {
										vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
										vf.showNext();
										lv_notification_point.setVisibility(View.GONE);
									}
								}.start();

							} else {
								lv_notification_point.setVisibility(View.GONE);
							}

						} else {
							tv_points_notification.setText("You have earned " + Points_BonusPoints[1] + " Points!");
							vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);
							vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
							vf.showNext();
							CountDownTimer push = new CountDownTimer(3000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									vf.setAnimation(AnimationUtils.loadAnimation(ReferralPageActivity.this, R.anim.slide_top));
									vf.showNext();
								}
							}.start();
						}
					} catch (NumberFormatException e) {
						Log.d("FacebookSample", e.getMessage(), e);

					}
				}
			});
		}
	};

	/**
	 * Does no network work: getMessagelist only logs the current responseText, and its
	 * updateContent posts an empty runnable.
	 */
	private ProgressHolder mPointNotificationProgressHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {
			try {
				Log.e("response", responseText);
				return true;

			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {

			mHandler.post(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	};

}
