package com.tordemex.sdk.exception;

public class TordeMexException extends Exception {

	public TordeMexException(String message) {
		super(message);
	}

	public TordeMexException(String message, Throwable cause) {
		super(message, cause);
	}

	public TordeMexException(Throwable cause) {
		super(cause);
	}
}
