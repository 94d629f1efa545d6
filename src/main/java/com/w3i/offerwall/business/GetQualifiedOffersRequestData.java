/*
 * A write-only request that holds the session and the query inputs packed into one int array.
 */
package com.w3i.offerwall.business;

public class GetQualifiedOffersRequestData {

	private Session session;
	private int[] getQualifiedOffersInputs;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setGetQualifiedOffersInputs(int start, int stop, int sortOrder, int filter) {
		// Position gives meaning: index 0 is start, 1 is stop, 2 is the sort order and 3 is the
		// filter. Each call replaces the whole array.
		this.getQualifiedOffersInputs = new int[] { start, stop, sortOrder, filter };
	}
}
