package com.stackmob.core;

public class TwitterServiceException extends Exception {

	public TwitterServiceException(String message) {
		super(message);
	}

	public TwitterServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public TwitterServiceException(Throwable cause) {
		super(cause);
	}
}
