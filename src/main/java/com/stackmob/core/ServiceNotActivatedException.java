package com.stackmob.core;

/**
 * Exception that occurs when a service is requested but is not activated.
 *
 */
public class ServiceNotActivatedException extends Exception {

	/**
	 * Fixed serial version keeps the serialized form stable; SDKServiceProvider getters declare
	 * this exception.
	 */
	private static final long serialVersionUID = 6335053017163885914L;

	public ServiceNotActivatedException(String message) {
		super(message);
	}

	public ServiceNotActivatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceNotActivatedException(Throwable cause) {
		super(cause);
	}
}
