/*
 * Holds an offer id and a parent offer id, exposed only through getters.
 */
package com.w3i.offerwall.business;

public class CTAOffer {

	private long offerId;
	private long parentOfferId;

	public long getOfferId() {
		return offerId;
	}

	public long getParentOfferId() {
		return parentOfferId;
	}
}
