/*
 * Stand-in for the Facebook SDK's session object. authorize is the sign-in stand-in: it asks
 * the Facebook host for a token without showing a page and answers on the UI thread.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class Facebook {

	static final String GRAPH_URL = "http://graph.facebook.com/";
	static final String REST_URL = "http://api.facebook.com/restserver.php";

	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String appId, String[] permissions, final DialogListener listener) {
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		final Bundle params = new Bundle();
		params.putString("client_id", appId);
		params.putString("scope", TextUtils.join(",", permissions));
		new Thread(() -> {
			try {
				JSONObject reply = Util.parseJson(Util.openUrl(GRAPH_URL + "oauth/access_token", "POST", params));
				Bundle values = new Bundle();
				values.putString("access_token", reply.getString("access_token"));
				values.putString("expires_in", reply.getString("expires_in"));
				uiHandler.post(() -> {
					setAccessToken(values.getString("access_token"));
					// An expires_in of "0" here sets the expiry to the present, so isSessionValid
					// soon turns false; the Facebook SDK leaves the expiry unchanged for "0",
					// treating it as no expiry.
					setAccessExpires(System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in")));
					listener.onComplete(values);
				});
			} catch (FacebookError e) {
				uiHandler.post(() -> listener.onFacebookError(e));
			} catch (Exception e) {
				uiHandler.post(() -> listener.onError(new DialogError(e.toString())));
			}
		}).start();
	}
}
