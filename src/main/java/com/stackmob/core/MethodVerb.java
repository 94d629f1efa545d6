package com.stackmob.core;

import java.io.Serializable;

/**
 * Defines REST verb that can occur in a request
 *
 */
public enum MethodVerb implements Serializable {
	/**
	 * Only GET is defined, so a switch over this enum sees one value.
	 */
	GET
}
