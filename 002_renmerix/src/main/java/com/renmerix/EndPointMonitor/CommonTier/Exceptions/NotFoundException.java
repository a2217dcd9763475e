package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Thrown when a requested object does not exist. Unchecked: several callers throw it from methods
 * that declare no exceptions.
 */
@SuppressWarnings("serial")
public class NotFoundException extends RuntimeException {

	/**
	 * Constructor (pass-through to RuntimeException)
	 * @param message Exception message
	 */
	public NotFoundException(String message) {
		super(message);
	}

	/**
	 * Constructor (pass-through to RuntimeException)
	 * @param message Exception message in printf format
	 * @param vars Variables to replace in message
	 */
	public NotFoundException(String message, Object... vars) {
		super(String.format(message, vars));
	}
}
