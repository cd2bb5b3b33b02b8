/*
 * Unchecked exception that keeps an optional cause in its own field and returns it from getCause,
 * instead of passing it to RuntimeException.
 */
package com.norridex.cumulus.utils;

public class InvalidStateRuntimeException extends RuntimeException {
	private Throwable cause;
	
	public InvalidStateRuntimeException() {
		super();
	}

	public InvalidStateRuntimeException(String msg) {
		super(msg);
	}
	
	public InvalidStateRuntimeException(String msg, Throwable cause) {
		super(msg);
		this.cause				= cause;
	}

	/**
	 * The message stays null here.
	 */
	public InvalidStateRuntimeException(Throwable cause) {
		this.cause				= cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
