/*
 * Unchecked exception for protocol errors, with constructors that take a message, a message with a
 * cause, or a cause alone.
 */
package com.evrovex.protocal;

public class ProtocalException extends RuntimeException {

	private static final long serialVersionUID = -7118950526644908658L;

	public ProtocalException(String message) {
		super(message);
	}

	public ProtocalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProtocalException(Throwable cause) {
		super(cause);
	}

}
