/*
 * An exception that keeps its cause in its own field for getCause to return; the no-argument and
 * message-only constructors leave that cause null.
 */
package com.norridex.cumulus.server.esp.modules.dbmirror;

public class MirroringException extends Exception {

	private Throwable cause;
	
	public MirroringException() {
		super();
	}
	
	public MirroringException(String message) {
		super(message);
	}

	public MirroringException(String message, Throwable cause) {
		super(message);
		this.cause = cause;
	}

	public MirroringException(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
