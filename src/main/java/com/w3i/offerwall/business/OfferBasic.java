/*
 * A read-only base offer: its id, a small icon URL, the list of publisher currencies and the
 * selected currency. The fields are protected so that OfferFull can set selectedCurrency.
 * getPublisherCurrencies returns the held list itself, not a copy.
 */
package com.w3i.offerwall.business;

import java.util.List;

public class OfferBasic {

	protected long id;
	protected String smallIconUrl;
	protected List<PublisherCurrency> publisherCurrencies;
	protected PublisherCurrency selectedCurrency;

	public long getId() {
		return id;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public List<PublisherCurrency> getPublisherCurrencies() {
		return publisherCurrencies;
	}

	public PublisherCurrency getSelectedCurrency() {
		return selectedCurrency;
	}
}
