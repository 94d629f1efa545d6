/*
 * Runs three account flows through the inner Request class: log in, a two-page sign-up that
 * replaces the login layout, and a forgotten-password dialog. Each Request posts its form off the
 * main thread and passes the reply, split on ~, to its done() on the main thread. Successful
 * log-in and sign-up replies are saved to the default shared preferences through store(). The
 * email is kept in a field so done() can save the address typed when the request was sent.
 */
package com.pridetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

/**
 * Log in (login.php), sign up (register.php) and forgotten password (forgot_password.php).
 * Replies: "<user_id>~<points>~<referral_code>" or "0"; forgot_password.php "1" or "0".
 */
public class LoginActivity extends Activity {

	private Handler handler = new Handler(Looper.getMainLooper());
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		final EditText etEmail = (EditText) findViewById(R.id.etEmail);
		final EditText etPassword = (EditText) findViewById(R.id.etPassword);

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = text(etEmail);
				new Request("login.php", "email", email, "password", text(etPassword)) {
					void done(String[] reply) {
						// A failure reply such as 0 splits into one element, so fewer than three
						// parts means failure. By contrast, 42~150~ABC gives id 42, points 150 and
						// code ABC.
						if (reply.length < 3) {
							toast("Login failed. Check your email and password.");
							return;
						}
						// reply[0] must parse as an integer. It is saved as loginAccess in the
						// same commit as store()'s values.
						store(reply).putInt("loginAccess", Integer.parseInt(reply[0])).commit();
						finish();
					}
				}.send();
			}
		});
		findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSignUp();
			}
		});
		findViewById(R.id.tv_forgetPassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showForgetPassword();
			}
		});
	}

	private void showSignUp() {
		// Replaces the whole content view, so the etEmail and etPassword lookups below find the
		// sign-up layout's fields, not the login ones.
		setContentView(R.layout.createaccount);
		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.vfRegisterFlip);
		final EditText etEmail = (EditText) findViewById(R.id.etEmail);
		final EditText etPassword = (EditText) findViewById(R.id.etPassword);
		final EditText etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
		final EditText etFirstName = (EditText) findViewById(R.id.etFirstName);
		final EditText etLastName = (EditText) findViewById(R.id.etLastName);
		final EditText etReferralCode = (EditText) findViewById(R.id.etReferralCode);

		findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = text(etPassword);
				// The first page advances only when an email is given and the password is
				// non-empty and matches its confirmation.
				if (text(etEmail).length() == 0)
					toast("Please enter your email address");
				else if (password.length() == 0 || !password.equals(text(etPasswordConfirm)))
					toast("Passwords do not match");
				else
					flipper.showNext();
			}
		});
		findViewById(R.id.btnFinishRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = text(etEmail);
				// Name and referral fields may be empty; only the first page's checks apply.
				new Request("register.php", "email", email, "password", text(etPassword),
						"first_name", text(etFirstName), "last_name", text(etLastName),
						"referral_code", text(etReferralCode)) {
					void done(String[] reply) {
						if (reply.length < 3) {
							toast("Sign up failed. The email may already be registered.");
							return;
						}
						// Sign-up saves email, points and referral code but not loginAccess; the
						// user id goes to TutorialActivity as the responseText extra instead.
						store(reply).commit();
						startActivity(new Intent(LoginActivity.this, TutorialActivity.class)
								.putExtra("responseText", reply[0]));
						finish();
					}
				}.send();
			}
		});
	}

	private void showForgetPassword() {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_forgetpassword);
		dialog.setTitle("Forgot Password");
		final EditText etMail = (EditText) dialog.findViewById(R.id.et_email_forgetpassword);
		dialog.findViewById(R.id.bt_cancel_forgetpassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.bt_submit_forgetpassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (text(etMail).length() == 0) {
					toast("Please enter your email address");
					return;
				}
				new Request("forgot_password.php", "email", text(etMail)) {
					void done(String[] reply) {
						// split always yields at least one element, so reply[0] exists even for an
						// empty body. Anything but 1 is reported as unregistered.
						toast(reply[0].equals("1") ? "A password reset mail has been sent to you."
								: "This email address is not registered.");
					}
				}.send();
				// The dialog closes as soon as the request is sent, without waiting for the reply.
				// The reply's toast uses the activity, not the dialog.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns an uncommitted editor so callers can add values before a single commit. reply[1]
	 * must parse as an integer, and the email is stored under two keys.
	 */
	private SharedPreferences.Editor store(String[] reply) {
		return PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("user_mailorname", email).putString("userMail", email)
				.putInt("points", Integer.parseInt(reply[1])).putString("referralcode", reply[2]);
	}

	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/** POSTs the name/value pairs to mobile/API/<page> and hands the reply, split on "~", to done() on the main thread. */
	abstract class Request extends ProgressHolder {
		private String page;
		private String[] pairs;
		private String reply;

		Request(String page, String... pairs) {
			this.page = page;
			this.pairs = pairs;
			// The progress text is set up when the request is built, before send() starts the
			// loader.
			initHolder(LoginActivity.this, "Loading...");
		}

		void send() {
			new ThreadPreLoader(this).execute();
		}

		@Override
		public boolean getMessagelist() {
			try {
				// Runs on the loader's background thread; the trimmed body waits in reply for
				// updateContent.
				reply = SitePost.post(page, pairs).trim();
				return true;
			} catch (Exception e) {
				Log.d("LoginActivity", e.getMessage(), e);
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {
			handler.post(new Runnable() {
				public void run() {
					// A limit of 3 keeps any later ~ inside the last part. For example, 42~150~A~B
					// gives the code A~B.
					done(reply.split("~", 3));
				}
			});
		}

		abstract void done(String[] reply);
	}
}
