// Stand-in for the Tapjoy SDK's TapjoyVideoNotifier callback interface.
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoReady();
	void videoError(int statusCode);
	void videoComplete();
}
