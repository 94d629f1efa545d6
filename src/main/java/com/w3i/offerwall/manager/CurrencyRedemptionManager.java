/*
 * Keeps the balance timestamp from the last device-balance response.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.GetDeviceBalanceResponseData;

public class CurrencyRedemptionManager {

	/**
	 * The field is static, so every instance reads the value set through any other instance; it is
	 * null until setDeviceBalance runs.
	 */
	private static String balanceDateTime;

	public String getBalanceDateTime() {
		return balanceDateTime;
	}

	public void setDeviceBalance(GetDeviceBalanceResponseData deviceBalance) {
		balanceDateTime = deviceBalance.getBalanceDateTime();
	}
}
