/*
 * Lazily creates a single shared Device inside a synchronized method. The Context from the first
 * call is kept, and any later Context argument is ignored.
 */
package com.w3i.advertiser;

import android.content.Context;

public class DeviceManager {

	private static Device device;

	public static synchronized Device getDeviceInstance(Context context) {
		if (device == null) {
			device = new Device(context);
		}
		return device;
	}
}
