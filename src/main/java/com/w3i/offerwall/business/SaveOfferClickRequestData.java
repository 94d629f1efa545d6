/*
 * A write-only offer-click request. The currency id is a string, as from PublisherCurrency.getId,
 * and the offer id is a long, as from OfferBasic.getId; the session is carried too.
 */
package com.w3i.offerwall.business;

public class SaveOfferClickRequestData {

	private Session session;
	private String publisherCurrencyId;
	private long offerId;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setPublisherCurrencyId(String publisherCurrencyId) {
		this.publisherCurrencyId = publisherCurrencyId;
	}

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}
}
