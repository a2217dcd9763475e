package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

@SuppressWarnings("serial")
public class MethodNotImplementException extends RuntimeException {
	
	/**
	 * Constructor (defaults to base constructor of Exception)
	 */
	public MethodNotImplementException () {
		super("Method not implemented.");
	}
	
	/**
	 * Constructor (defaults to base constructor of Exception)
	 * @param message Exception message
	 */
	public MethodNotImplementException (String message) {
		super(message);
	}
	
	/**
	 * Only chosen when arguments follow the message; a placeholder without a matching argument
	 * makes String.format throw instead.
	 */
	public MethodNotImplementException(String message, Object... arguments) {
		super(String.format(message, arguments));
	}
}
