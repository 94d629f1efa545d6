// Stand-in for the Facebook SDK's session object: records authorizations and posts; a test completes or fails them.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onError(String error);
		void onCancel();
	}

	public static Facebook last;
	public static final List<String> posts = new ArrayList<String>();
	private static int nextId = 1;

	public String appId;
	public String[] permissions;
	public DialogListener listener;
	public int authorizeCallbackRequestCode, authorizeCallbackResultCode;
	public Intent authorizeCallbackData;
	private boolean sessionValid;

	public Facebook(String appId) {
		this.appId = appId;
		last = this;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void setSessionValid(boolean valid) {
		sessionValid = valid;
	}

	/**
	 * The SDK starts a login; this stub only keeps the listener.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		this.permissions = permissions;
		this.listener = listener;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		authorizeCallbackRequestCode = requestCode;
		authorizeCallbackResultCode = resultCode;
		authorizeCallbackData = data;
	}

	/**
	 * The SDK calls the Graph API; this stub records the post and returns a counter id.
	 */
	public String request(String graphPath, Bundle params, String method) throws IOException {
		posts.add(graphPath + " " + params.getString("message"));
		return "{\"id\":\"" + (nextId++) + "\"}";
	}

	public void completeAuthorize() {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public void failAuthorize(String error) {
		listener.onError(error);
	}
}
