package com.w3i.offerwall.manager;

public class SessionManager {

	private static long sessionId;
	private static long previousSessionId;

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
