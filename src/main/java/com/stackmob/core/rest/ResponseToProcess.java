package com.stackmob.core.rest;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.handler.codec.http.HttpResponseStatus;

/**
 * The object you should return from all your custom code in order for it to work.
 * Use getResponseCode() to get the response code the REST endpoint should return for this object,
 * and getResponseMap() to get the actual data that the REST endpoint should return.
 *
 */
public class ResponseToProcess {

	private final HttpResponseStatus responseStatus;
	private final Map<String, ?> responseMap;
	
	/**
	 * Use {@link ResponseToProcess#ResponseToProcess(int, Map)} instead
	 *
	 */
	@Deprecated()
	public ResponseToProcess(HttpResponseStatus responseStatus, Map<String, ?> responseMap) {
		this.responseStatus = responseStatus;
		// The map is kept as given, not copied, so later changes by the caller show up in
		// getResponseMap.
		this.responseMap = responseMap;
	}
	
	/**
	 * Use {@link ResponseToProcess#ResponseToProcess(int)} instead
	 *
	 */
	@Deprecated()
	public ResponseToProcess(HttpResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
		// A fresh empty map means getResponseMap never returns null on this path.
		this.responseMap = new HashMap<String, Object>();
	}
	
	/**
	 * The normal constructor. Use a standard HTTP response code, such as HttpURLConnection.HTTP_OK, to communicate
	 * the result, and any other HTTP response code to let your users know if something went wrong.
	 *
	 */
	public ResponseToProcess(int responseCode, Map<String, ?> responseMap) {
		this.responseStatus = HttpResponseStatus.valueOf(responseCode);
		// The map is stored as given, not copied; a null map passed here is returned as null.
		this.responseMap = responseMap;
	}
	
	/**
	 * The normal constructor with an empty response map. Use a standard HTTP response code, such as
	 * HttpURLConnection.HTTP_OK, to communicate the result.
	 *
	 */
	public ResponseToProcess(int responseCode) {
		this.responseStatus = HttpResponseStatus.valueOf(responseCode);
		this.responseMap = new HashMap<String, Object>();
	}

	/**
	 * Use {@link ResponseToProcess#getResponseCode()} instead
	 *
	 */
	@Deprecated()
	public HttpResponseStatus getResponseStatus() {
		return responseStatus;
	}
	
	/**
	 * The response code that will be given to the client.
	 *
	 */
	public int getResponseCode() {
		// A null status passed to a deprecated constructor makes this throw NullPointerException.
		return responseStatus.getCode();
	}
	
	/**
	 * The response map to return to the client.
	 *
	 */
	public Map<String, ?> getResponseMap() {
		return responseMap;
	}
}
