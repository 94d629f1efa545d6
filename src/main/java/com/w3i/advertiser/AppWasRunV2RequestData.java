/*
 * A write-only request holder for a second form of the app-run report. It keeps the rooted flag as
 * a boolean and adds a string map of extra inputs.
 */
package com.w3i.advertiser;

import com.w3i.common.UDIDs;

import java.util.Map;

public class AppWasRunV2RequestData {

	private UDIDs udids;
	private int appId;
	private boolean isHacked;
	private boolean isFirstRun;
	/**
	 * Has the same type that ReferralReceiver.retrieveReferralParams returns, so it may be null
	 * when no referral was stored.
	 */
	private Map<String, String> inputs;

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setIsHacked(boolean isHacked) {
		this.isHacked = isHacked;
	}

	public void setIsFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
	}

	public void setInputs(Map<String, String> inputs) {
		this.inputs = inputs;
	}
}
