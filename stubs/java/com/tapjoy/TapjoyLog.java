// Stand-in for the Tapjoy SDK's TapjoyLog: records the logging switch the app sets.
package com.tapjoy;

public class TapjoyLog {
	public static boolean loggingEnabled;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
}
