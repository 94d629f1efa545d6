/*
 * Carries only the session for a featured-offer request.
 */
package com.w3i.offerwall.business;

public class GetFeaturedOfferRequestData {

	private Session session;

	public void setSession(Session session) {
		this.session = session;
	}
}
