/*
 * A read-only violation: the entity it concerns and its message.
 */
package com.w3i.offerwall.business;

public class Violation {

	private String entity;
	private String message;

	public String getEntity() {
		return entity;
	}

	public String getMessage() {
		return message;
	}
}
