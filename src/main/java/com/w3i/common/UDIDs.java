/*
 * Collects named device identifiers in a map; adding a key that already exists replaces its value.
 */
package com.w3i.common;

import java.util.HashMap;
import java.util.Map;

public class UDIDs {

	private Map<String, String> udids = new HashMap<String, String>();

	public void addUDID(String key, String value) {
		udids.put(key, value);
	}
}
