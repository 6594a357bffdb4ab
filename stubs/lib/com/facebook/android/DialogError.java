/*
 * Stand-in for the Facebook SDK: a sign-in that could not reach the Facebook host.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
