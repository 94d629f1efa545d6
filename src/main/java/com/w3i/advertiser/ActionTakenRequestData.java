/*
 * Holds the device ids, action id and a string flag for an action-taken request, each set through
 * its own setter.
 */
package com.w3i.advertiser;

import com.w3i.common.UDIDs;

public class ActionTakenRequestData {

	private UDIDs udids;
	private int actionId;
	private String isHacked;

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setIsHacked(String isHacked) {
		this.isHacked = isHacked;
	}
}
