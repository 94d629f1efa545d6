// Stand-in for the W3i offer wall SDK's W3iCurrencyListener interface.
package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

public interface W3iCurrencyListener {

	void onRedeem(List<Balance> balances);
}
