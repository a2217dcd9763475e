package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Thrown when a method is passed invalid inputs.
 */
@SuppressWarnings("serial")
public class InputValidationException extends RuntimeException {

	/**
	 * Constructor (pass-through to Exception)
	 * @param message Exception message
	 */
	public InputValidationException(String message) {
		// Unchecked, so callers need no throws clause. A lone message lands here, so a % stays
		// literal.
		super(message);
	}
	
	/**
	 * Constructor (pass-through to Exception)
	 * @param message Exception message in printf format
	 * @param vars Variables to replace in message
	 */
	public InputValidationException(String message, Object... vars) {
		super(String.format(message, vars));
	}
}
