/*
 * Describes one page of an offer download as a start index and a sort direction.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.enums.SortOrder;

public class OfferDownloadParams {

	private static final int PAGE_SIZE = 25;

	private int start;
	private SortOrder sortDirection;

	public OfferDownloadParams(int start, SortOrder sortDirection) {
		this.start = start;
		this.sortDirection = sortDirection;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		// The stop index is inclusive and lies 24 past start, so start 0 gives stop 24, a page of
		// 25 offers, and start 25 gives 49.
		return start + PAGE_SIZE - 1;
	}

	public SortOrder getSortDirection() {
		return sortDirection;
	}
}
