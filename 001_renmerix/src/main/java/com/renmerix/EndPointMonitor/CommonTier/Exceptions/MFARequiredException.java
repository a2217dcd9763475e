package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

@SuppressWarnings("serial")
public class MFARequiredException extends Exception {

	/**
	 * Constructor (defaults to base constructor of Exception)
	 */
	public MFARequiredException () {
		// Checked, so callers must catch or declare it; the no-argument form carries a fixed
		// message.
		super("MFA Required");
	}
	
	/**
	 * Constructor (defaults to base constructor of Exception)
	 * @param message Exception message
	 */
	public MFARequiredException (String message) {
		super(message);
	}
	
	public MFARequiredException(String message, Object... arguments) {
		super(String.format(message, arguments));
	}
}
