/*
 * Holds a currency's string id, the type that SaveOfferClickRequestData.setPublisherCurrencyId
 * takes.
 */
package com.w3i.offerwall.business;

public class PublisherCurrency {

	private String id;

	public String getId() {
		return id;
	}
}
