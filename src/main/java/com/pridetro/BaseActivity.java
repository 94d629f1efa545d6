/*
 * Base screen for the app's activities: it sets up the window and content view, wires a shared
 * footer (three tabs plus an options button), shows the stored point total, and starts push
 * registration for logged-in users. Every footer action re-reads "loginAccess" from default
 * preferences and sends the user to LoginActivity when it is not positive. The options dialog's
 * change-password entry checks its two fields and network state, then hands work to
 * mProgressHolderChangePassword through ThreadPreLoader. That holder posts a form to the server
 * and reports the result with toasts through a Handler on the main looper.
 */
package com.pridetro;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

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
 * Subclasses supply their layout through getLayoutXML() and may switch the window flags before
 * onCreate runs. The layout is expected to hold the footer views and the points TextView.
 */
public abstract class BaseActivity extends Activity {

	public static final int NEWS_MENU = 1;
	public static final int FCC_MENU = 2;
	public static final int CONGRESS_MENU = 3;
	public static final int MORE_MENU = 4;
	/**
	 * Static, so the value is shared by every activity built on this class, not held per screen.
	 */
	protected static String mUser_Id;
	/**
	 * Static point total read from preferences in checkIfLoginNeeded and reused across screens.
	 */
	protected static int mPoints;
	protected Activity mContext;
	protected Activity mActivity;
	private int mLayoutId;
	private static final String C2DM_SENDER_ID = "push-sender@mailhost.example";
	protected TextView mTvPoints;

	public SharedPreferences mPrefs;
	/**
	 * Positive means logged in; the value comes from the "loginAccess" preference and is also sent
	 * as the user id in the change-password request.
	 */
	public int loginAccess = 0;
	String User_Name_OR_Email;
	String str_changePassword, str_changePasswordConfirm;
	/**
	 * These three flags are read in onCreate before setContentView, so subclasses must set them
	 * before super.onCreate runs.
	 */
	protected boolean mHasTitle = false;
	protected boolean mRequestProgress = false;
	protected boolean mFullScreen = false;
	ImageButton btn_RreferralPage;
	/**
	 * Created on the submit click just before the background task starts, so the holder's
	 * callbacks can post toasts to the UI thread.
	 */
	private Handler handler;

	/**
	 * Never assigned in the shown code; registration state is tracked through the "registrationID"
	 * key in "basic_prefs" instead.
	 */
	public String mPushRegID = null;

	/**
	 * The order is fixed: window features go before setContentView, the footer and points view
	 * need the content view, and the points text needs mTvPoints found first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		// Setup your thread progress holder
		mProgressHolderChangePassword.initHolder(this, "Loading...");

		// Window features must be requested before any content is added, which is why this happens
		// ahead of setContentView.
		if (!mHasTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		if (mRequestProgress) {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
		}

		if (mFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The -1 default means no layout, which leaves the window empty for subclasses that build
		// their own content.
		mLayoutId = getLayoutXML();
		if (mLayoutId != -1) {
			setContentView(mLayoutId);
		}

		// Exceptions are swallowed so that a layout missing a footer view does not crash the
		// screen. The listeners after the failing lookup are then simply not attached.
		try {
			configureMenu();
		} catch (Exception err) {
		}

		// Null when the layout has no points view; checkIfLoginNeeded guards against that.
		mTvPoints = ((TextView) findViewById(R.id.tvEarnPointNum));

		// Reloads loginAccess from preferences so that push registration only starts for a
		// logged-in user.
		checkIfLoginNeeded();
		if (loginAccess > 0) {
			getPushNotificationRegistrationID();
		}
	}

	/**
	 * Each listener re-reads the preference when it is clicked, so a login made on another screen
	 * takes effect without recreating this activity.
	 */
	protected void configureMenu() {

		ImageView today_prize = (ImageView) findViewById(R.id.footer_today_tab);

		today_prize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				System.out.println("LoginAccess of prize_activity"
						+ loginAccess);
				Intent i;
				if (loginAccess > 0)
					i = new Intent(mContext, TodayPrizeActivity.class);
				else
					i = new Intent(mContext, LoginActivity.class);
				// CLEAR_TOP reuses an existing instance of the target activity and finishes those
				// above it, which keeps the back stack from growing as tabs are tapped.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			}
		});

		ImageView earn_point = (ImageView) findViewById(R.id.footer_earn_point_tab);

		earn_point.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				System.out
						.println("LoginAccess of earn_point" + loginAccess);
				Intent i;
				if (loginAccess > 0)
					i = new Intent(mContext, EarnPointActivity.class);
				else
					i = new Intent(mContext, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			}
		});

		ImageView ivPrizeShop = (ImageView) findViewById(R.id.footer_prize_shop_tab);

		ivPrizeShop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				User_Name_OR_Email = mPrefs.getString("user_mailorname",
						"Enter your email address");
				System.out.println("LoginAccess of buy_gifts" + loginAccess);
				Intent i;
				if (loginAccess > 0)
					i = new Intent(mContext, PrizeShopActivity.class);
				else
					i = new Intent(mContext, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			}
		});

		btn_RreferralPage = (ImageButton) findViewById(R.id.btnReferralInfo);

		btn_RreferralPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				loginAccess = mPrefs.getInt("loginAccess", 0);
				User_Name_OR_Email = mPrefs.getString("user_mailorname",
						"Enter your email address");
				System.out.println("LoginAccess of buy_gifts" + loginAccess);
				// Logged-in users get the options dialog; everyone else goes to the login screen.
				if (loginAccess > 0) {

					String[] sett_opt_txt = { "SHARE & EARN POINTS",
							"SEND US FEEDBACK", "CHANGE PASSWORD" };
					final Dialog dialog = new Dialog(BaseActivity.this, R.style.cust_dialog);
					dialog.setContentView(R.layout.dialog);
					dialog.setTitle("Options");
					dialog.setCancelable(true);

					ListView lv_options = (ListView) dialog
							.findViewById(R.id.lv_options);
					// The text and icon arrays are matched by index, so they must have the same
					// length.
					MyCustomSettingAdapter adapter = new MyCustomSettingAdapter(
							sett_opt_txt, new int[] {
									R.drawable.sett_opt_share,
									R.drawable.sett_opt_feedback,R.drawable.register_key_icon });
					lv_options.setAdapter(adapter);
					lv_options
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> parent, View v,
										int position, long id) {
									// The options dialog closes first, so whichever follow-up
									// screen or dialog opens replaces it.
									dialog.dismiss();

									// The positions follow the order of sett_opt_txt: 0 is share,
									// 1 is feedback, 2 is change password.
									switch (position) {
									case 0:
										Intent intent = new Intent(mContext,
												ReferralPageActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										break;

									case 1:
										Intent feedback_intent = new Intent(
												mContext,
												FeedbackActivity.class);
										feedback_intent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(feedback_intent);
										break;

									case 2:

										try {

											final Dialog dialog_changepassword = new Dialog(
													BaseActivity.this,
													R.style.cust_dialog);
											dialog_changepassword
													.setContentView(R.layout.dialog_changepassword);
											dialog_changepassword
													.setTitle("Change Password");
											dialog_changepassword
													.setCancelable(true);
											final EditText etPassword = (EditText) dialog_changepassword
													.findViewById(R.id.etPassword);
											final EditText etPasswordConfirm = (EditText) dialog_changepassword
													.findViewById(R.id.etPasswordConfirm);
											etPassword
													.setOnEditorActionListener(new TextView.OnEditorActionListener() {
														public boolean onEditorAction(
																TextView v,
																int actionId,
																KeyEvent event) {
															// For keyboard action buttons the event is null, so
															// only a real Enter key event hides the soft
															// keyboard here.
															if (event != null
																	&& (event
																			.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
																InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
																in.hideSoftInputFromWindow(
																		etPassword
																				.getApplicationWindowToken(),
																		InputMethodManager.HIDE_NOT_ALWAYS);
															}
															// Returning false leaves the action unconsumed, so
															// the default editor behaviour still runs.
															return false;
														}
													});

											etPasswordConfirm
													.setOnEditorActionListener(new TextView.OnEditorActionListener() {
														public boolean onEditorAction(
																TextView v,
																int actionId,
																KeyEvent event) {
															if (event != null
																	&& (event
																			.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
																InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
																in.hideSoftInputFromWindow(
																		etPasswordConfirm
																				.getApplicationWindowToken(),
																		InputMethodManager.HIDE_NOT_ALWAYS);
															}
															return false;
														}
													});
											Button bt_submit = (Button) dialog_changepassword
													.findViewById(R.id.bt_submit_changepassword);
											Button bt_cancel = (Button) dialog_changepassword
													.findViewById(R.id.bt_cancel_changepassword);

											bt_cancel
													.setOnClickListener(new View.OnClickListener() {
														public void onClick(
																View v) {
															dialog_changepassword
																	.cancel();

														}
													});
											// The checks below run in sequence: a blank password
											// shows a toast, and mismatched fields show "Password
											// not match". The request is then sent only if the
											// block further down passes.
											bt_submit
													.setOnClickListener(new View.OnClickListener() {
														public void onClick(
																View v) {
															InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	etPassword
																			.getWindowToken(),
																	0);
															imm.hideSoftInputFromWindow(
																	etPasswordConfirm
																			.getWindowToken(),
																	0);
															str_changePassword = etPassword
																	.getText()
																	.toString();
															str_changePasswordConfirm = etPasswordConfirm
																	.getText()
																	.toString();
															// Blankness is judged after trimming, so a password
															// of spaces counts as empty.
															if (str_changePassword != null
																	&& str_changePassword
																			.trim()
																			.length() == 0) {
																Context context_toast_changepassword = getApplicationContext();
																CharSequence text_toast_changepassword = "Please enter password";
																int duration_toast_changepassword = Toast.LENGTH_LONG;

																Toast toast = Toast
																		.makeText(
																				context_toast_changepassword,
																				text_toast_changepassword,
																				duration_toast_changepassword);
																toast.show();

															} else if (str_changePasswordConfirm != null
																	&& !str_changePasswordConfirm
																			.equals(str_changePassword)) {
																if (str_changePasswordConfirm
																		.equals(str_changePassword)) {
																	Context context_toast_changepassword = getApplicationContext();
																	CharSequence text_toast_changepassword = "Please enter password";
																	int duration_toast_changepassword = Toast.LENGTH_LONG;

																	Toast toast = Toast
																			.makeText(
																					context_toast_changepassword,
																					text_toast_changepassword,
																					duration_toast_changepassword);
																	toast.show();
																} else {
																	CharSequence text_toast_changepassword = "Password not match";
																	int duration_toast_changepassword = Toast.LENGTH_LONG;

																	Toast toast = Toast
																			.makeText(
																					BaseActivity.this,
																					text_toast_changepassword,
																					duration_toast_changepassword);
																	toast.show();
																}

															}

															// This repeats the validation rather than relying on
															// the branches above. For example, "abc"/"abc"
															// passes, while "abc"/"abd" already showed the
															// mismatch toast and stops here. Trimming applies
															// only to the first field, so a confirm of spaces
															// equal to the password still passes the length
															// test.
															if (str_changePassword
																	.trim().length() != 0
																	&& str_changePasswordConfirm
																			.length() != 0
																	&& str_changePasswordConfirm
																			.equals(str_changePassword)) {

																// The same connectivity test as checkConnection:
																// there must be an active network that is both
																// available and connected.
																boolean connected = false;
																ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
																NetworkInfo networkInfo = conMan
																		.getActiveNetworkInfo();
																if (networkInfo != null
																		&& networkInfo
																				.isAvailable()
																		&& networkInfo
																				.isConnected()) {
																	connected = true;
																}
																if (connected == false)
																	Toast.makeText(
																			BaseActivity.this,
																			"Failed to connect to internet. Check internet connection!",
																			Toast.LENGTH_SHORT)
																			.show();

																if (connected) {

																	// Assigned before the task runs, because the
																	// holder's updateContent and onError post through
																	// this handler.
																	handler = new Handler(
																			Looper.getMainLooper());
																	ThreadPreLoader task = new ThreadPreLoader(
																			mProgressHolderChangePassword);
																	task.execute();

																	// The dialog is dismissed only when the request is
																	// started; on a validation or connection failure it
																	// stays open for correction.
																	dialog_changepassword
																			.dismiss();

																}
															}
														}

													});
											dialog_changepassword.show();

										} catch (Exception e) {
											Log.e("e", e.toString());
										}
										break;
										

									}
								}
							});
					dialog.show();
				} else {
					Intent i = new Intent(mContext, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(i);

				}
			}

		});

	}

	/**
	 * Default of -1 tells onCreate to skip setContentView; subclasses override this with a layout
	 * resource id.
	 */
	public int getLayoutXML() {

		return -1;
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends a registration intent only when "basic_prefs" holds no "registrationID", so a stored
	 * id stops repeated registration. The PendingIntent identifies this app to the registration
	 * service.
	 */
	public void getPushNotificationRegistrationID() {
		SharedPreferences appPrefs = getSharedPreferences("basic_prefs",
				MODE_PRIVATE);
		if (!appPrefs.contains("registrationID")) {
			Intent intent = new Intent(
					"com.google.android.c2dm.intent.REGISTER");
			intent.putExtra("app", PendingIntent.getBroadcast(this, 0,
					new Intent(), 0));
			intent.putExtra("sender", C2DM_SENDER_ID);
			startService(intent);
		}

	}

	/**
	 * Points are loaded only for a logged-in user; otherwise mPoints and the view keep their
	 * earlier values.
	 */
	public void checkIfLoginNeeded() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		loginAccess = mPrefs.getInt("loginAccess", 0);
		if (loginAccess > 0) {
			mPoints = mPrefs.getInt("points", 0);
			User_Name_OR_Email = mPrefs.getString("user_mailorname",
					"Enter your email address");

			// only show points when the layout has a points view
			if (mTvPoints != null) {
				// Pads the total to eight digits, for example 42 becomes "00000042" and 123456
				// becomes "00123456". Zero and negative values show "00000000", and values of
				// 100000000 or more match no branch and leave the text unchanged.
				if (mPoints > 0) {
					if (mPoints < 10)
						mTvPoints.setText("0000000" + mPoints);
					else if (mPoints > 9 && mPoints < 100)
						mTvPoints.setText("000000" + mPoints);
					else if (mPoints > 99 && mPoints < 1000)
						mTvPoints.setText("00000" + mPoints);
					else if (mPoints > 999 && mPoints < 10000)
						mTvPoints.setText("0000" + mPoints);
					else if (mPoints > 9999 && mPoints < 100000)
						mTvPoints.setText("000" + mPoints);
					else if (mPoints > 99999 && mPoints < 1000000)
						mTvPoints.setText("00" + mPoints);
					else if (mPoints > 999999 && mPoints < 10000000)
						mTvPoints.setText("0" + mPoints);
					else if (mPoints > 9999999 && mPoints < 100000000)
						mTvPoints.setText(mPoints + "");
				} else
					mTvPoints.setText("00000000");
			}
		}

	}

	/**
	 * Shows a long toast and returns false when there is no usable network, so callers can simply
	 * return on false.
	 */
	protected boolean checkConnection() {

		boolean connected = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(BaseActivity.this.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
			connected = true;
		}
		if (connected == false) {
			Toast.makeText(
					BaseActivity.this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_LONG).show();
			return false;

		}

		return true;
	}

	/**
	 * This holder is created by a field initializer, which runs before onCreate, so initHolder
	 * there finds it ready.
	 */
	private ProgressHolder mProgressHolderChangePassword = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {

			// Any exception, network or parsing, ends up in the catch block, which stores the
			// message and reports failure.
			try {
				HttpClient httpclient = new DefaultHttpClient();

				String url_src = AppConfig.strSitePrefix
						+ "mobile/API/change_pass.php";

				HttpPost httppost = new HttpPost(url_src);

				// Adding data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The stored loginAccess value is sent as the "userid" form field, and the new
				// password as "password".
				nameValuePairs.add(new BasicNameValuePair("userid", loginAccess
						+ ""));
				nameValuePairs.add(new BasicNameValuePair("password",
						str_changePassword + ""));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String reply = EntityUtils.toString(resEntity);
				// The connection manager is shut down after the body has been read, since the
				// entity content is consumed by toString first.
				httpclient.getConnectionManager().shutdown();

				// Success only when the trimmed reply is exactly "1"; any other body counts as
				// failure.
				return reply.trim().equals("1");

			} catch (Exception e) {
				Log.d("Error_changepassword", e.getMessage(), e);
				mStrErrorMsg = e.getMessage();

				return false;
			}
		}

		@Override
		public void updateContent() {

			// Posted to the main looper so the toast is shown on the UI thread whatever thread
			// calls this.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(BaseActivity.this, "Your password is resetted.",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError() {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(BaseActivity.this, "Your password could not be changed.",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	};

	/**
	 * Backs the options list with parallel arrays of labels and icon resources; the item count
	 * comes from the label array.
	 */
	class MyCustomSettingAdapter extends BaseAdapter {

		String[] data_text;

		int[] data_image;

		/**
		 * The no-argument constructor leaves both arrays null, so getCount would throw if this
		 * adapter were used that way.
		 */
		MyCustomSettingAdapter() {
		}

		MyCustomSettingAdapter(String[] text, int[] image) {
			this.data_text = text;
			this.data_image = image;
		}

		public int getCount() {

			return data_text.length;
		}

		/**
		 * Returns null for every position, so clicks are handled by position and not by item.
		 */
		public String getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, which is workable
		 * here because the list holds three rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row;
			row = inflater.inflate(R.layout.lv_setting_options, parent, false);
			TextView textview = (TextView) row.findViewById(R.id.tv_sett_opt);
			ImageView imageview = (ImageView) row.findViewById(R.id.iv_sett_opt);

			textview.setText(data_text[position]);
			imageview.setImageResource(data_image[position]);

			return (row);

		}
	}
}
