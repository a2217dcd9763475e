package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Thrown when there is an issue authenticating API requests.
 *
 */
@SuppressWarnings("serial")
public class ApiAuthenticationException extends Exception {

	/**
	 * Constructor (pass-through to Exception)
	 * 
	 * @param message Message (typically formatted).
	 * @param arguments Any arguments used by formatted string
	 */
	public ApiAuthenticationException(String message, Object... arguments) {
		// An unmatched placeholder or bad pattern makes String.format throw here, so this
		// exception is never created.
		super(String.format(message, arguments));
	}
	
	/**
	 * Constructor (pass-through to Exception)
	 * 
	 * @param message Message.
	 */
	public ApiAuthenticationException(String message) {
		super(message);
	}

}
