/*
 * A write-only request holder for opening a session. It gathers the device identifiers, device and
 * OS details, cellular and rooted flags, emulator-SDK flag, SDK version, app id, publisher user
 * id, and the previous session's id and end time. Each field has exactly one setter and no getter.
 */
package com.w3i.offerwall.business;

import com.w3i.common.UDIDs;

public class CreateSessionRequestData {

	private UDIDs udids;
	private String deviceGenerationInfo;
	private String osVersion;
	/**
	 * Set from the connection type, where true means the device is on a cellular network.
	 */
	private boolean onCellular;
	/**
	 * Has the boolean shape of Device.isHacked.
	 */
	private boolean hacked;
	/**
	 * Has the boolean shape of Device.isUsingSdk.
	 */
	private boolean usingSDK;
	private String publisherSDKVersion;
	/**
	 * A long, matching PublisherSharedDataManager.getAppId.
	 */
	private long appId;
	private String publisherUserId;
	private long previousSessionId;
	/**
	 * Kept as text, the same type the publisher SharedPreferenceManager.getPreviousSessionEndTime
	 * returns, which is null when nothing is stored.
	 */
	private String previousSessionEndTime;

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setDeviceGenerationInfo(String deviceGenerationInfo) {
		this.deviceGenerationInfo = deviceGenerationInfo;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setOnCellular(boolean onCellular) {
		this.onCellular = onCellular;
	}

	public void setHacked(boolean hacked) {
		this.hacked = hacked;
	}

	public void setUsingSDK(boolean usingSDK) {
		this.usingSDK = usingSDK;
	}

	public void setPublisherSDKVersion(String publisherSDKVersion) {
		this.publisherSDKVersion = publisherSDKVersion;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

	public void setPreviousSessionId(long previousSessionId) {
		this.previousSessionId = previousSessionId;
	}

	public void setPreviousSessionEndTime(String previousSessionEndTime) {
		this.previousSessionEndTime = previousSessionEndTime;
	}
}
