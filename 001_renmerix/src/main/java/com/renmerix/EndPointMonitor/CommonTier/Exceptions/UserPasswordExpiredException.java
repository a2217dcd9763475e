package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Indicates the user's password has expired and needs to be changed.
 */
@SuppressWarnings("serial")
public class UserPasswordExpiredException extends Exception {

	/**
	 * Constructor
	 * @param message	Error message
	 */
	public UserPasswordExpiredException(String message) {
		// Checked, so any method that can raise it must declare it or handle it.
		super(message);
	}
	
	/**
	 * Constructor
	 * @param message	Error message
	 * @param cause		Inner exception
	 */
	public UserPasswordExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
