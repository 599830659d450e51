package com.ericsson.rovi.epg;

/**
 *
 * RoviException class
 *
 */
public class RoviException extends RuntimeException  {

	/** Object serial UID*/
	private static final long serialVersionUID = 1L;

	/**
	 * RoviException(String msg)
	 * Constructor with a String message
	 *
	 * @param msg    String message.
	 */
	public RoviException(String msg) {
		// Unchecked, so it can be thrown without being declared. The two-argument form keeps the
		// original exception as the cause.
		super(msg);
	}    

	/**
	 * RoviException(String message, Throwable cause)
	 * Constructor with String message and Throwable cause.
	 *
	 * @param msg    String message.
	 * @param cause  Throwable cause.
	 */
	public RoviException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
