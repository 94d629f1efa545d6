/*
 * Maps sort orders to int codes for requests; the only constant is ASCENDING, with code 0.
 */
package com.w3i.offerwall.enums;

public enum SortOrder {

	ASCENDING(0);

	private final int sortOrderValue;

	SortOrder(int sortOrderValue) {
		this.sortOrderValue = sortOrderValue;
	}

	public int getSortOrderValue() {
		return sortOrderValue;
	}
}
