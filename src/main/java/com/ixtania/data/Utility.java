/*
 * Wraps one Activity to give screens a connectivity check, alert and progress dialogs, a share
 * dialog, toasts and external-storage checks. The constructor must run first: it stores the
 * Activity in the static context, records the network state, builds the share dialog and reads the
 * app name. The progress and alert dialogs are static, so every Utility instance shows and hides
 * the same ones. Each show method first dismisses any visible progress dialog and only displays
 * when Constant.isActivityisRunning is true. Taps on the share dialog's icons come back to
 * onClick, which closes the dialog and hands off to SocialNetworking.
 */
package com.ixtania.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtania.romancewithkareena.R;

public class Utility implements View.OnClickListener {

	Activity mActivity;
	public static String ApplicationName;
	/**
	 * Static and overwritten by each new instance, so isInternetConnected, showShareDialog and
	 * showToast use the Activity of the latest instance.
	 */
	static Context context;
	/**
	 * Shared by all instances, so hideProgressDialog on any instance dismisses whichever dialog
	 * was shown last.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * isconnected and Type are only refreshed when isInternetConnected runs, in the constructor or
	 * when called again.
	 */
	public boolean isconnected;
	public String Type;
	Dialog Sharedialog;
	static AlertDialog alertDialog ;
	ImageView imgViewFacebook, imgViewTwitter;
	SocialNetworking socialNetworking;

	public Utility(Activity mActivity) {
		this.mActivity = mActivity;
		context = mActivity;
		// Runs after context is set, because the check reads the connectivity service through it.
		isInternetConnected();
		progressDialog = new ProgressDialog(context);
		Sharedialog = new Dialog(context , R.style.border_less_dialog_style);
		ApplicationName = context.getResources().getString(R.string.app_name);
	}

	/**
	 * To check whether internet connection is available or not
	 */
	public void isInternetConnected() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means no network at all, reported as "Unavailable".
			if (connectivityManager.getActiveNetworkInfo() == null) {
				isconnected = false;
				Type = "Unavailable";
			} else {
				if (connectivityManager.getActiveNetworkInfo().isConnected()) {
					isconnected = true;
					Type = connectivityManager.getActiveNetworkInfo()
							.getTypeName();
				} else {
					isconnected = false;
					Type = "Unknown Internert Error";
				}
			}
		} catch (Exception e) {
			// After an exception the fields keep their earlier values: false and null on a new
			// instance.
			e.printStackTrace();
		}
	}

	/**
	 * To allow the custom dialog.
	 * 
	 * @param DialogTitle
	 *            - Dialog title.
	 * @param Message
	 *            - To show the msg.
	 */
	public void showDialog(String DialogTitle, String Message) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle(DialogTitle);
		alertDialog.setMessage(Message);
		// With cancel off, Back does not close the alert, so only its OK button dismisses it.
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The alert is still built and stored when the flag is false, but it is not shown.
		if (Constant.isActivityisRunning) {
			alertDialog.show();
		}
	}

	/**
	 * To allow the custom dialog.
	 * 
	 * @param Message
	 *            - To show the dialog message.
	 */
	public void showDialog(String Message) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle(Constant.DialogTitle);
		alertDialog.setMessage(Message);
		alertDialog.setCancelable(false);
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		if (Constant.isActivityisRunning) {
			alertDialog.show();
		}
	}

	/**
	 * To manage the progress dialog
	 * 
	 * @param title
	 *            - To set Title
	 * @param Message
	 *            - To show the dialog message
	 */
	public void showProgressDialog(String title, String Message) {
		hideProgressDialog();
		// A new dialog replaces the static reference only after the old one has been dismissed
		// above.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle(title);
		progressDialog.setMessage(Message);
		if (Constant.isActivityisRunning) {
			progressDialog.show();
		}
	}

	/**
	 * To manage the progress dialog
	 * 
	 * @param Message
	 *            - To show the dialog message
	 */
	public void showProgressDialog(String Message) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle(Constant.DialogTitle);
		progressDialog.setMessage(Message);
		if (Constant.isActivityisRunning) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * To show the Dialog box with social networking i.e. facebook and
	 * twitter.
	 */
	public void showShareDialog() {
		// Inflates a new layout on each call and sets it on the single Sharedialog made in the
		// constructor; the image fields are reassigned, so onClick compares against the latest
		// icons.
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = li.inflate(R.layout.share_dialog, null);

		imgViewFacebook = (ImageView) layoutView
				.findViewById(R.id.img_view_facebook);
		imgViewTwitter = (ImageView) layoutView
				.findViewById(R.id.img_view_twitter);
		imgViewTwitter.setOnClickListener(this);
		imgViewFacebook.setOnClickListener(this);

		Sharedialog.setContentView(layoutView);
		Sharedialog.show();
	}

	/**
	 * Method to check sd card presence
	 * 
	 * @return true if the sd card is mounted, else false
	 */
	public static boolean isSdPresent() {

		return (android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED));
	}

	/**
	 * Returns true only when at least 5 MB is free. For example, 4096-byte blocks with 2000
	 * available give 8,192,000 bytes, and 8,192,000 / 1,048,576 truncates to 7, so the result is
	 * true.
	 */
	public static boolean isFreeSpaceAvailableOnSDCard() {
		boolean isFreeSpace = false;
		StatFs stat = null;
		long _size = 0;
		try {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			int blockSize = stat.getBlockSize();
			int availableBlocks = stat.getAvailableBlocks();
			// Find free size in MB
			_size = (long) blockSize * (long) availableBlocks;
			// Integer division rounds down, so 5,242,879 bytes gives 4 and fails the check.
			_size = _size / (1024 * 1024);
			if (_size >= 5) {
				isFreeSpace = true;
			} 
		} catch (Exception e) {
			// Any failure to read the storage stats counts as no free space.
			isFreeSpace = false;
		}
		return isFreeSpace;
	}
	
	public void showToast(final String message) {
		// Posting to the UI thread lets background threads call this method.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Compared by identity, so only taps on views from the most recent showShareDialog are
		// handled.
		if (v == imgViewFacebook) {
			Sharedialog.dismiss();
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.SocialNetworkingWithFacebook();
		}

		else if (v == imgViewTwitter) {
			Sharedialog.dismiss();
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.SocialNetworkingWithTwitter();
		}

	}

}
