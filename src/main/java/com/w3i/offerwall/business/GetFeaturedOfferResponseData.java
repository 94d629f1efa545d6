/*
 * A read-only featured-offer response: the full offer plus the title and description text for a
 * message box. Nothing here checks whether the offer is null.
 */
package com.w3i.offerwall.business;

public class GetFeaturedOfferResponseData {

	private OfferFull offerFull;
	private String messageBoxTitle;
	private String messageBoxDescription;

	public OfferFull getOfferFull() {
		return offerFull;
	}

	public String getMessageBoxTitle() {
		return messageBoxTitle;
	}

	public String getMessageBoxDescription() {
		return messageBoxDescription;
	}
}
