package com.w3i.offerwall.manager;

public class SessionManager {

	private static long sessionId;
	private static long previousSessionId;

	/** Opens session id (0 closes the open one); the session it replaces becomes the previous one. */
	public static void setSessionId(long id) {
		if (sessionId > 0) {
			previousSessionId = sessionId;
		}
		sessionId = id;
	}

	public static long getSessionId() {
		return sessionId;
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
