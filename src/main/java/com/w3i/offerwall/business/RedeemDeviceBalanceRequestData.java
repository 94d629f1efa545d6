/*
 * A write-only redeem request: the session and the balance timestamp being redeemed.
 */
package com.w3i.offerwall.business;

public class RedeemDeviceBalanceRequestData {

	private Session session;
	private String balanceDateTime;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setBalanceDateTime(String balanceDateTime) {
		this.balanceDateTime = balanceDateTime;
	}
}
