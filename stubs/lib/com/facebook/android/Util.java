/*
 * Stand-in for the Facebook SDK's Util: parses the hosts' replies and makes the HTTP calls of
 * this stand-in SDK.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Returns the reply as a JSON object; a Graph error object is thrown as FacebookError, while a
	 * REST reply with an error_code is returned for the caller to read.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}

	/** Sends the params form-encoded (byte arrays as Base64) and returns the reply's body. */
	static String openUrl(String url, String method, Bundle params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
			form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(text, "UTF-8"));
		}
		boolean get = "GET".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + form : url).openConnection();
		conn.setRequestMethod(method);
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
