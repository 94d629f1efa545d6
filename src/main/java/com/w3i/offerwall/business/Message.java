/*
 * A read-only message with a display name, display text and reference name.
 */
package com.w3i.offerwall.business;

public class Message {

	private String displayName;
	private String displayText;
	private String referenceName;

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getReferenceName() {
		return referenceName;
	}
}
