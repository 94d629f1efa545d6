/*
 * A write-only request that pairs an offer id with the session it is asked in.
 */
package com.w3i.offerwall.business;

public class GetCTAOffersRequestData {

	private long offerId;
	private Session session;

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
