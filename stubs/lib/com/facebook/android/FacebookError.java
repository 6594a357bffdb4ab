/*
 * Stand-in for the Facebook SDK: an error reported by a Facebook host.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
