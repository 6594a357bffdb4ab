/*
 * Stand-in for the Facebook SDK: a request listener that only logs the failures its
 * subclasses do not handle.
 */
package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "request failed", e);
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		Log.e("Facebook", "request failed", e);
	}

	public void onIOException(IOException e) {
		Log.e("Facebook", "request failed", e);
	}

	public void onMalformedURLException(MalformedURLException e) {
		Log.e("Facebook", "request failed", e);
	}
}
