/*
 * Wraps a single session id, which can be set but not read.
 */
package com.w3i.offerwall.business;

public class Session {

	private long sessionId;

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
