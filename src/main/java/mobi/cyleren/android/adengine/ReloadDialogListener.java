/*
 * Handles a dialog button that retries loading the ad.
 */
package mobi.cyleren.android.adengine;

import android.content.DialogInterface;

final class ReloadDialogListener implements DialogInterface.OnClickListener {
	
	private CylerenAdView view;
	
	ReloadDialogListener(CylerenAdView view) {
		this.view=view;
	}
	
	/**
	 * Clears the timeout flag first, so the display runnable's timeout check can run again for the
	 * new load.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		view.connectionTimedOut = false;
		view.startLoading();
	}

}
