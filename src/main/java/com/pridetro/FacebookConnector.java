/*
 * Wraps a Facebook SDK session for one activity. login() runs the authorize flow with the stored
 * permissions and reports the outcome to SessionEvents on the main thread. postMessageOnWall()
 * posts text to the user's feed through the same session.
 */
package com.pridetro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.Facebook;

import java.io.IOException;

public class FacebookConnector {

	private Facebook facebook;
	private Activity activity;
	private String[] permissions;
	/**
	 * Every login callback is posted through this main-looper handler, so SessionEvents listeners
	 * run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public FacebookConnector(String appId, Activity activity, Context appContext, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.permissions = permissions;
	}

	public Facebook getFacebook() {
		return facebook;
	}

	public void login() {
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				handler.post(new Runnable() {
					public void run() {
						SessionEvents.onLoginSuccess();
					}
				});
			}

			public void onError(String error) {
				postError(error);
			}

			public void onCancel() {
				// A cancelled dialog reaches listeners as a login error carrying this message.
				postError("Action Canceled");
			}
		});
	}

	private void postError(final String error) {
		handler.post(new Runnable() {
			public void run() {
				SessionEvents.onLoginError(error);
			}
		});
	}

	public void postMessageOnWall(String msg) throws IOException {
		Bundle parameters = new Bundle();
		parameters.putString("message", msg);
		facebook.request("me/feed", parameters, "POST");
	}
}
