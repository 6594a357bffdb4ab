/*
 * Wraps twitter4j OAuth sign-in and status posting for an Android activity. The constructor builds
 * a configuration from the consumer key. If TwitterSession already holds a stored token, it
 * replaces that with a full access-token configuration. authorize fetches a request token on a
 * worker thread, then mHandler opens a TwitterDialog on the handler's thread. That dialog's
 * callback passes the verifier to processToken, which exchanges it for an access token, stores it
 * and reports back through the same handler. setListener must be called before authorize, because
 * every outcome is delivered to mListener.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import java.util.Properties;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.PropertyConfiguration;

public class TwitterApp {

	ConfigurationBuilder conf_Builder = null;
	Configuration configuration = null;

	public Status status;
	public User user;

	public String Screen_Name = null;

	public String Status_string = null;

	private Twitter mTwitter;
	private TwitterSession mSession;
	private AccessToken mAccessToken;
	private ProgressDialog mProgressDlg;
	private TwDialogListener mListener;	
	private Activity context;
	RequestToken requestToken;

	public TwitterApp(Activity context) {
		this.context = context;
		conf_Builder = new ConfigurationBuilder();
		
		
		conf_Builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
		conf_Builder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");

		configuration = conf_Builder.build();

		mSession = new TwitterSession(context);
		mProgressDlg = new ProgressDialog(context);		
		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The stored token is null unless both token and secret were saved, so hasAccessToken
		// doubles as a "signed in before" check.
		mAccessToken = mSession.getAccessToken();	
		
		if(mAccessToken!=null)
		{
			configuration = Set_Twitter_credits(mSession);
			
		}
		
	}

	public boolean hasAccessToken() {
		return (mAccessToken == null) ? false : true;
	}

	/**
	 * mSession is left null as well as the token, so getUsername and processToken need a new
	 * TwitterApp instance after a reset.
	 */
	public void resetAccessToken() {
		if (mAccessToken != null) {
			mSession.resetAccessToken();		
			mSession = null;
			requestToken = null;
			mAccessToken =null;
			conf_Builder = null;
			configuration = null;

		}
	}

	public String getUsername() {
		return mSession.getUsername();
	}

	/**
	 * A fresh Twitter client is built from the current configuration on each call, so it posts
	 * with whichever token was set last; TwitterException propagates to the caller unchanged.
	 */
	public void updateStatus(String status) throws Exception {

		mTwitter = new TwitterFactory(configuration).getInstance();

		try 
		{
			mTwitter.updateStatus(status);		

		} 
		catch (TwitterException e) {
			throw e;
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public void authorize() {
		mProgressDlg.setMessage("Connecting to twitter...");
		mProgressDlg.show();		

		mTwitter = new TwitterFactory(configuration).getInstance();

		// The network request runs off the UI thread, and its result returns through mHandler so
		// the dialog and listener are touched only on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				// what stays 1 (failure) unless the URL is built, and arg1 1 tells mHandler this
				// was the request-token step.
				int what = 1;

				String authUrl="";
				try {
					requestToken = mTwitter.getOAuthRequestToken();
					// force_login=true asks Twitter to show the login form even when the browser
					// session is already signed in.
					authUrl = requestToken.getAuthenticationURL() + "&force_login=true";
					what = 0;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}

				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final TwDialogListener listener = new TwDialogListener() {

			public void onComplete(String value) {

				processToken(getVerifier(value));
			}

			// The dialog's own error text is dropped and a fixed message is reported instead.
			public void onError(String value) {
				mListener.onError("Failed opening authorization page");
			}
		};

		new TwitterDialog(context, url, listener).show();
	}

	/**
	 * msg.what 1 means failure, and arg1 picks the text: 1 is the request token, 2 is the access
	 * token, and anything else gives the image message. On success, arg1 1 opens the login page at
	 * msg.obj and any other arg1 (2 from processToken) reports onComplete("").
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDlg.dismiss();
			if (msg.what == 1) {
				if (msg.arg1 == 1)
					mListener.onError("Error getting request token");
				else if(msg.arg1 == 2)
					mListener.onError("Error getting access token");
				else
					mListener.onError("Error in uploading image");
			} else {
				if (msg.arg1 == 1)
					showLoginDialog((String) msg.obj);
				else
					mListener.onComplete("");
			}
		}
	};

	/**
	 * This relies on mTwitter and requestToken left by authorize, so it only works after a
	 * successful authorize in the same instance.
	 */
	public void processToken(final String pin) {


		mProgressDlg.setMessage("Please wait...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				int what = 1;

				try {

					mAccessToken = mTwitter.getOAuthAccessToken(requestToken,pin);

					// verifyCredentials supplies the screen name that is saved next to the token
					// for getUsername.
					user = mTwitter.verifyCredentials();

					mSession.storeAccessToken(mAccessToken,user.getScreenName());

					if(mAccessToken!=null)
						configuration = Set_Twitter_credits(mSession);

					what = 0;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 2 marks the access-token step, so mHandler either reports that error or
				// calls onComplete.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	/**
	 * Only the first two query parameters are checked. For example, a URL built from CALLBACK_URL
	 * plus "?oauth_token=abc&oauth_verifier=xyz" splits into ["oauth_token=abc",
	 * "oauth_verifier=xyz"] and yields "xyz". A null URL, another prefix, or a URL with no '?'
	 * (the split index fails and the exception is caught) returns "".
	 */
	private String getVerifier(String callbackUrl) {
		String verifier = "";

		if (callbackUrl != null && callbackUrl.startsWith(TwitterDialog.CALLBACK_URL)) {
			try {
				String[] params = callbackUrl.split("\\?")[1].split("&");
				// the token value is parsed but not used
				if (params[0].startsWith("oauth_token")) {
					String token = params[0].split("=")[1];
				} else if (params[1].startsWith("oauth_token")) {
					String token = params[1].split("=")[1];
				}
				if (params[0].startsWith("oauth_verifier")) {
					verifier = params[0].split("=")[1];
				} else if (params[1].startsWith("oauth_verifier")) {
					verifier = params[1].split("=")[1];
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return verifier;
	}

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	
	/**
	 * Reads the token back from the session, so it must follow storeAccessToken; it also assigns
	 * the configuration field itself besides returning it.
	 */
	public Configuration Set_Twitter_credits(TwitterSession ts)
	{
		Properties props = new Properties();
		props.put("oauth.accessToken", ts.getAccessToken().getToken());
		props.put("oauth.accessTokenSecret", ts.getAccessToken().getTokenSecret());
		props.put("oauth.consumerKey", "YOUR_CONSUMER_KEY");
		props.put("oauth.consumerSecret", "YOUR_CONSUMER_SECRET");
		configuration = new PropertyConfiguration(props);

		return configuration;
	}

}
