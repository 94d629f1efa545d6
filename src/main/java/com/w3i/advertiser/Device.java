/*
 * Reads identifiers and traits of the device from the telephony service, secure settings, Build
 * constants, the network connection manager and the app's own preferences file. Every getter
 * queries its source again on each call, except getW3iDeviceId, which creates a random UUID on its
 * first call and stores it so that later calls return the same value. The Context passed to the
 * constructor is used for the system service, the content resolver, the network manager and the
 * preferences.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Device {

	private Context context;

	public Device(Context context) {
		this.context = context;
	}

	public String getAndroidDeviceID() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public String getAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getAndroidSerialNumber() {
		return Build.SERIAL;
	}

	public String getWlanMacAddress() {
		return NetworkConnectionManager.getInstance(context).getMacAddress();
	}

	public String getW3iDeviceId() {
		// The generated id lives in its own private preferences file, so clearing the app's data
		// makes the next call produce a new UUID.
		SharedPreferences prefs = context.getSharedPreferences("w3i_device", Context.MODE_PRIVATE);
		String id = prefs.getString("w3iDeviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is already stored when it is returned.
			prefs.edit().putString("w3iDeviceId", id).commit();
		}
		return id;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public boolean isHacked() {
		// A build signed with test keys counts as rooted, and a null TAGS counts as not rooted.
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}

	public String isHackedAsString() {
		return String.valueOf(isHacked());
	}

	public boolean isUsingSdk() {
		// True when the product name contains "sdk"; a null PRODUCT yields false.
		return Build.PRODUCT != null && Build.PRODUCT.contains("sdk");
	}
}
