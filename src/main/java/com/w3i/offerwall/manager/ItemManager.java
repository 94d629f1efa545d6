package com.w3i.offerwall.manager;

import java.util.ArrayList;
import java.util.List;

public class ItemManager<T> {

	private List<T> items = new ArrayList<T>();

	public List<T> getItems() {
		return items;
	}

	/**
	 * The index of the first item not yet held, where the next download starts.
	 */
	public int getDownloadParams() {
		return items.size();
	}
}
