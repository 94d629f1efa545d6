/*
 * Carries only the id of the session to end.
 */
package com.w3i.offerwall.business;

public class EndSessionRequestData {

	private long sessionID;

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}
}
