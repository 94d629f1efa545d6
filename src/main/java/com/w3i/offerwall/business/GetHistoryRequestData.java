/*
 * A write-only history request. It holds the session, the start and stop indexes of the offers
 * wanted, and the sort column and direction as plain ints. Each value has a one-to-one counterpart
 * among HistoryDownloadParams' getters.
 */
package com.w3i.offerwall.business;

public class GetHistoryRequestData {

	private Session session;
	private int offerIndexStart;
	private int offerIndexStop;
	private int sortColumn;
	private int sortDirection;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setOfferIndexStart(int offerIndexStart) {
		this.offerIndexStart = offerIndexStart;
	}

	public void setOfferIndexStop(int offerIndexStop) {
		this.offerIndexStop = offerIndexStop;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}
}
