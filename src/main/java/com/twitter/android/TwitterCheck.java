package com.twitter.android;

import android.app.Activity;

import com.ixtania.data.SocialNetworking;

import twitter4j.TwitterException;

/**
 * Signs in to Twitter through TwitterApp and posts the app's message. Results go to
 * SocialNetworking.handler: what 1 success, 2 a Twitter error, 3 any other error.
 */
public class TwitterCheck {

	private TwitterApp mTwitterApp;

	public TwitterCheck(Activity activity) {
		mTwitterApp = new TwitterApp(activity);
		mTwitterApp.setListener(new TwitterApp.TwDialogListener() {
			// An authorization that completes posts the message, as Facebook's sign-in does.
			public void onComplete(String value) {
				postMessageonTweeterInBackground();
			}

			public void onError(String value) {
				SocialNetworking.handler.obtainMessage(3, value).sendToTarget();
			}
		});
	}

	public boolean isAccessTokenAvailable() {
		return mTwitterApp.hasAccessToken();
	}

	public String getUserName() {
		return mTwitterApp.getUsername();
	}

	public void do_Twitter_Authorization() {
		mTwitterApp.authorize();
	}

	public void resetAccessToken() {
		mTwitterApp.resetAccessToken();
	}

	public void postMessageonTweeterInBackground() {
		new Thread() {
			@Override
			public void run() {
				try {
					mTwitterApp.updateStatus(SocialNetworking.getShareMessage());
					SocialNetworking.handler.obtainMessage(1, "").sendToTarget();
				} catch (TwitterException e) {
					SocialNetworking.handler.obtainMessage(2, e.getMessage()).sendToTarget();
				} catch (Exception e) {
					SocialNetworking.handler.obtainMessage(3, e.toString()).sendToTarget();
				}
			}
		}.start();
	}
}
