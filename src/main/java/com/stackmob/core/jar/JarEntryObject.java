package com.stackmob.core.jar;

import com.stackmob.core.customcode.CustomCodeMethod;

import java.util.List;

/**
 * Represents a developer's jar completely defined
 *
 */
public abstract class JarEntryObject {
	/**
	 * Lists every CustomCodeMethod that the jar exposes as an endpoint.
	 */
	public abstract List<CustomCodeMethod> methods();
}
