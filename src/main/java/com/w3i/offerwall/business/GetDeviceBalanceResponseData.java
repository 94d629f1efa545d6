/*
 * Exposes the balance timestamp string that CurrencyRedemptionManager.setDeviceBalance copies into
 * its shared field.
 */
package com.w3i.offerwall.business;

public class GetDeviceBalanceResponseData {

	private String balanceDateTime;

	public String getBalanceDateTime() {
		return balanceDateTime;
	}
}
