// Stand-in for the Tapjoy SDK's TapjoyConnect: records the connect request the app makes.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	public static String appId;
	public static String secretKey;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnect.appId = appId;
		TapjoyConnect.secretKey = secretKey;
	}
}
