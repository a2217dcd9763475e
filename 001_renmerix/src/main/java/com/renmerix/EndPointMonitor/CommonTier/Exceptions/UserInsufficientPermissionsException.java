package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Thrown when a user has insufficient permissions for an operation.
 */
@SuppressWarnings("serial")
public class UserInsufficientPermissionsException extends Exception {

	/**
	 * Simple constructor
	 * @param message	Error message
	 */
	public UserInsufficientPermissionsException(String message) {
		super(message);
	}
	
	/**
	 * Constructor (pass-through to Exception)
	 * @param message	Error message
	 * @param cause		Inner exception
	 */
	public UserInsufficientPermissionsException(String message, Throwable cause) {
		// Keeps the inner exception as the cause so its stack trace prints after this one's.
		super(message, cause);
	}
	
}
