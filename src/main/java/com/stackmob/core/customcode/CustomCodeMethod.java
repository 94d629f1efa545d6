/*
 * Contract for one custom endpoint, identified by a method name and a list of parameter strings.
 */
package com.stackmob.core.customcode;

import com.stackmob.core.rest.ProcessedAPIRequest;
import com.stackmob.core.rest.ResponseToProcess;
import com.stackmob.sdkapi.SDKServiceProvider;

import java.util.List;

/**
 * Defines a developer's custom REST endpoint
 *
 */
public interface CustomCodeMethod {
	public String getMethodName();
	public List<String> getParams();
	/**
	 * Receives the processed request and a provider of platform services, and returns the response
	 * to send back.
	 */
	public ResponseToProcess execute(ProcessedAPIRequest req, SDKServiceProvider serviceProvider);
}
