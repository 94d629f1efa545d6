/*
 * A write-only request holder for an app-run report: the device identifiers, the app id, a rooted
 * flag kept as text, and a first-run flag.
 */
package com.w3i.advertiser;

import com.w3i.common.UDIDs;

public class AppWasRunRequestData {

	private UDIDs udids;
	private int appId;
	/**
	 * Text form of the rooted flag, the same shape Device.isHackedAsString produces ("true" or
	 * "false").
	 */
	private String isHacked;
	private boolean firstRun;

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setIsHacked(String isHacked) {
		this.isHacked = isHacked;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
}
