package com.stackmob.core;

public class DatastoreException extends Exception {

	public DatastoreException(String message) {
		super(message);
	}

	public DatastoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatastoreException(Throwable cause) {
		super(cause);
	}
}
