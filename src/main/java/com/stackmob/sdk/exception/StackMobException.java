/*
 * Checked exception whose three constructors take a message, a message with a cause, or just a
 * cause.
 */
package com.stackmob.sdk.exception;

public class StackMobException extends Exception {

	public StackMobException(String message) {
		super(message);
	}

	public StackMobException(String message, Throwable cause) {
		super(message, cause);
	}

	public StackMobException(Throwable cause) {
		super(cause);
	}
}
