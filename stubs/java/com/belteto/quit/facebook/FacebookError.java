// Stand-in for the Facebook SDK class of the same name: no Facebook service is reached.
package com.belteto.quit.facebook;

/**
 * An error answered by Facebook.
 */
public class FacebookError extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK's FacebookError also carries an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
