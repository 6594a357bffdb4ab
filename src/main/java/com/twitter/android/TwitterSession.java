/*
 * Persists one Twitter access token, its secret and the screen name in a private SharedPreferences
 * file. The editor created in the constructor is reused by every write, and each write is
 * committed at once. getAccessToken returns null unless both token and secret are present, which
 * TwitterApp treats as signed out.
 */
package com.twitter.android;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public class TwitterSession {
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";
	private static final String SHARED = "Romantic-Salman-Preferences";

	public TwitterSession(Context context) {
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);

		editor = sharedPref.edit();
	}


	/**
	 * commit writes synchronously, so a following getAccessToken on this file sees the new values.
	 */
	public void storeAccessToken(AccessToken accessToken, String Name) {
		editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
		editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
		editor.putString(TWEET_USER_NAME, Name);
		editor.commit();
	}

	/**
	 * Putting null removes each key, so afterwards getAccessToken returns null and getUsername
	 * returns "".
	 */
	public void resetAccessToken() {
		editor.putString(TWEET_AUTH_KEY, null);
		editor.putString(TWEET_AUTH_SECRET_KEY, null);
		editor.putString(TWEET_USER_NAME, null);
		editor.commit();
	}

	public String getUsername() {
		return (sharedPref.getString(TWEET_USER_NAME, ""));                                                         
	}

	/**
	 * Unlike getAccessToken, the two raw getters report a missing value as "" rather than null.
	 */
	public String getAuthKey() {

		return (sharedPref.getString(TWEET_AUTH_KEY, ""));                                                         
	}

	public String getAuthSecret() {

		return (sharedPref.getString(TWEET_AUTH_SECRET_KEY, ""));                                                         
	}


	public AccessToken getAccessToken() {
		String token = null;
		String secret = null;
		token=sharedPref.getString(TWEET_AUTH_KEY, null);
		secret=sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);

		if (token != null && secret != null)
			return new AccessToken(token, secret);
		else
			return null;
	}
}
