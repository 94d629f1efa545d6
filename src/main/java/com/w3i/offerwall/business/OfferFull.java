/*
 * Extends the basic offer with a conversion-action message and a way to choose a default currency.
 */
package com.w3i.offerwall.business;

public class OfferFull extends OfferBasic {

	private String fullConversionActionMessage;

	public void selectDefaultCurrency() {
		// Picks the first currency in the list. An empty list makes get(0) throw
		// IndexOutOfBoundsException, and a null list throws NullPointerException.
		selectedCurrency = publisherCurrencies.get(0);
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}
}
