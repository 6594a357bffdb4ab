/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: Graph and REST calls to the Facebook
 * hosts on a background thread, answered to the listener on that thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onFacebookError(FacebookError e);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	/** A null graphPath calls the REST method named by the "method" param. */
	public void request(String graphPath, final Bundle params, final String method, final RequestListener listener) {
		if (facebook.getAccessToken() != null) {
			params.putString("access_token", facebook.getAccessToken());
		}
		final String url = graphPath == null ? Facebook.REST_URL : Facebook.GRAPH_URL + graphPath;
		new Thread(() -> {
			try {
				listener.onComplete(Util.openUrl(url, method, params));
			} catch (FileNotFoundException e) {
				listener.onFileNotFoundException(e);
			} catch (MalformedURLException e) {
				listener.onMalformedURLException(e);
			} catch (IOException e) {
				listener.onIOException(e);
			}
		}).start();
	}

	public void logout(Context context, RequestListener listener) {
		Bundle params = new Bundle();
		params.putString("method", "auth.expireSession");
		request(null, params, "POST", listener);
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
	}
}
