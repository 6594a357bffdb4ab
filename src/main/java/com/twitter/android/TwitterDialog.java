package com.twitter.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's sign-in page. The navigation to the app's callback address is handed to the
 * listener, which reads the verifier from it.
 */
public class TwitterDialog extends Dialog {

	/** The prefix of the app's callback address, which TwitterApp.getVerifier also checks. */
	static final String CALLBACK_URL = "romancewithKareena:///";

	private final String mUrl;
	private final TwitterApp.TwDialogListener mListener;

	public TwitterDialog(Activity context, String url, TwitterApp.TwDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					mListener.onComplete(url);
					dismiss();
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mListener.onError(description);
				dismiss();
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}
}
