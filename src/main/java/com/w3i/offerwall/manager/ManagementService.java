/*
 * A lazily created, process-wide singleton that holds the OfferManager. getInstance is
 * synchronized, and getOfferManager returns null until setOfferManager has run.
 */
package com.w3i.offerwall.manager;

public class ManagementService {

	private static ManagementService instance;

	private OfferManager offerManager;

	public static synchronized ManagementService getInstance() {
		if (instance == null) {
			instance = new ManagementService();
		}
		return instance;
	}

	public OfferManager getOfferManager() {
		return offerManager;
	}

	public void setOfferManager(OfferManager offerManager) {
		this.offerManager = offerManager;
	}
}
