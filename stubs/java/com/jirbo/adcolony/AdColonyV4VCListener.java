// Stand-in for the AdColony SDK's AdColonyV4VCListener interface.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean success, String currency, int amount);
}
