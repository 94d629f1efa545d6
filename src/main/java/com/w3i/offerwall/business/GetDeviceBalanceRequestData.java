/*
 * A write-only balance request carrying the session plus a current and a previous balance
 * timestamp. Both timestamps are plain strings, the same type GetDeviceBalanceResponseData
 * returns.
 */
package com.w3i.offerwall.business;

public class GetDeviceBalanceRequestData {

	private Session session;
	private String balanceDateTime;
	private String previousBalanceDateTime;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setBalanceDateTime(String balanceDateTime) {
		this.balanceDateTime = balanceDateTime;
	}

	public void setPreviousBalanceDateTime(String previousBalanceDateTime) {
		this.previousBalanceDateTime = previousBalanceDateTime;
	}
}
