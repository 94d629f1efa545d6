package com.stackmob.core;

public class InvalidSchemaException extends Exception {

	public InvalidSchemaException(String message) {
		super(message);
	}

	public InvalidSchemaException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidSchemaException(Throwable cause) {
		super(cause);
	}
}
