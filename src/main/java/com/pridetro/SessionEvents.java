/*
 * Static registry of AuthListener objects that FacebookConnector's login results are broadcast to.
 * Each onLogin call walks a snapshot of the list and calls every listener registered at that
 * moment.
 */
package com.pridetro;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	private static List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	// Iterates over a copy: listeners remove themselves while being called.
	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
