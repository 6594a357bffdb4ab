/*
 * Stand-in for the Facebook SDK's session events: sign-in results are only logged.
 */
package com.facebook.android;

import android.util.Log;

public final class SessionEvents {

	public static void onLoginSuccess() {
		Log.i("SessionEvents", "login succeeded");
	}

	public static void onLoginError(String error) {
		Log.i("SessionEvents", "login failed: " + error);
	}
}
