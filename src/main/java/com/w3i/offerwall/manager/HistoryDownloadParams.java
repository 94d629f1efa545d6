/*
 * An immutable holder for a history download. The constructor order is start, stop, sort column,
 * sort order, and each value has a matching GetHistoryRequestData setter.
 */
package com.w3i.offerwall.manager;

public class HistoryDownloadParams {

	private int start;
	private int stop;
	private int sortColumn;
	private int sortOrder;

	public HistoryDownloadParams(int start, int stop, int sortColumn, int sortOrder) {
		this.start = start;
		this.stop = stop;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
