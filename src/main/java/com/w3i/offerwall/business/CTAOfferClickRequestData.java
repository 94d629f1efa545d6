/*
 * A write-only click request. Its offer id and parent offer id have the same long types as
 * CTAOffer's getters, and it also carries the session.
 */
package com.w3i.offerwall.business;

public class CTAOfferClickRequestData {

	private long offerId;
	private long parentOfferId;
	private Session session;

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
