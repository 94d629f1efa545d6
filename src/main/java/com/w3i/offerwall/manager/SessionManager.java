package com.w3i.offerwall.manager;

public class SessionManager {

	private static long sessionId;
	private static long previousSessionId;

	public static long getSessionId() {
		return sessionId;
	}

	/**
	 * Opens a new session (0 closes it); the open one becomes the previous session.
	 */
	public static void setSessionId(long id) {
		if (sessionId > 0) {
			previousSessionId = sessionId;
		}
		sessionId = id;
	}

	public static boolean hasSession() {
		return sessionId > 0;
	}

	public static boolean hasPreviousSessionId() {
		return previousSessionId > 0;
	}

	public static long getPreviousSessionId() {
		return previousSessionId;
	}
}
