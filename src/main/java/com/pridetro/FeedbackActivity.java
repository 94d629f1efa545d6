/*
 * Collects email, subject and message, of which only the message is required. It posts them with
 * the user id to feedback.php through mFeedbackHolder, run by a ThreadPreLoader. The holder's
 * background step keeps the trimmed reply in responseText. Its update step shows the outcome on
 * the main thread and closes the page on success.
 */
package com.pridetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** Sends the user's feedback to feedback.php (reply "1" = stored). */
public class FeedbackActivity extends BaseActivity {

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Alternating names and values in the order SitePost expects. Set on the click, before the
	 * loader reads it on its background thread.
	 */
	private String[] params;
	private String responseText;

	@Override
	public int getLayoutXML() {
		return R.layout.contact_us;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFeedbackHolder.initHolder(this, "Sending...");
		final EditText etEmail = (EditText) findViewById(R.id.et_email_feedback);
		final EditText etSubject = (EditText) findViewById(R.id.et_subject_feedback);
		final EditText etMessage = (EditText) findViewById(R.id.et_message_feedback);

		findViewById(R.id.iv_feedback_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = etMessage.getText().toString().trim();
				if (message.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "Please enter your message", Toast.LENGTH_SHORT).show();
					return;
				}
				// loginAccess is sent as the userid. Email and subject may be empty strings.
				params = new String[] {"userid", loginAccess + "", "email", etEmail.getText().toString().trim(),
						"subject", etSubject.getText().toString().trim(), "message", message};
				new ThreadPreLoader(mFeedbackHolder).execute();
			}
		});
	}

	private ProgressHolder mFeedbackHolder = new ProgressHolder() {

		@Override
		public boolean getMessagelist() {
			try {
				// Runs on the loader's background thread. Trimming lets a body such as "1"
				// followed by a newline still match "1".
				responseText = SitePost.post("feedback.php", params).trim();
				return true;
			} catch (Exception e) {
				Log.d("Error_feedback", e.getMessage(), e);
				// The exception's message is kept in mStrErrorMsg for the holder to use.
				mStrErrorMsg = e.getMessage();
				return false;
			}
		}

		@Override
		public void updateContent() {
			handler.post(new Runnable() {
				public void run() {
					// Any body other than exactly 1, including 0 or an error page, shows the
					// failure toast and keeps the page open.
					if (responseText.equals("1")) {
						Toast.makeText(FeedbackActivity.this, "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
						finish();
					} else
						Toast.makeText(FeedbackActivity.this, "Your feedback could not be sent.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
