package com.renmerix.EndPointMonitor.CommonTier.Exceptions;

/**
 * Thrown when a webpage doesn't load within a given timeframe.
 *
 */
@SuppressWarnings("serial")
public class WebpageReadyTimeoutException extends Exception {

	/**
	 * Constructor
	 * @param message	String message
	 */
	public WebpageReadyTimeoutException (String message) {
		super(message);
	}
	
	/**
	 * Constructor
	 * @param message		String message formatted with printf
	 * @param arguments		Arguments for formatted string
	 */
	public WebpageReadyTimeoutException (String message, Object... arguments) {
		// Formats using the default locale, so decimal separators in timing values follow the
		// JVM's locale setting.
		super(String.format(message, arguments));
	}

}
