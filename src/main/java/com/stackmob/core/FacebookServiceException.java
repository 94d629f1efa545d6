package com.stackmob.core;

/**
 * Generic exception that can occur when interacting with Facebook API
 *
 */
public class FacebookServiceException extends Exception {

	/**
	 * Fixed serial version keeps the serialized form of this exception stable across builds.
	 */
	private static final long serialVersionUID = 2032622809981298456L;

	public FacebookServiceException(String message) {
		super(message);
	}

	public FacebookServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public FacebookServiceException(Throwable cause) {
		super(cause);
	}
}
