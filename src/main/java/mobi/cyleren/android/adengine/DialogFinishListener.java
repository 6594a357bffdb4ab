/*
 * Handles a dialog button that ends the ad screen and returns to the caller.
 */
package mobi.cyleren.android.adengine;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogFinishListener implements DialogInterface.OnClickListener {
	
	private CylerenAdView view;
	
	DialogFinishListener(CylerenAdView view) {
		this.view=view;
	}
	
	/**
	 * Clears the timeout flag and reports RESULT_OK with the manager's own intent. It also drops
	 * the cached entry for the configured appId, if there is one, before finishing the manager
	 * activity.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		view.connectionTimedOut = false;
		view.adManager.setResult(Activity.RESULT_OK, view.adManager.getIntent());
		if(view.cylerenConfigBundle.containsKey("appId") && 
		CylerenAdView.cache.containsKey(view.cylerenConfigBundle.get("appId").toString()))
			CylerenAdView.cache.remove(view.cylerenConfigBundle.get("appId").toString());
		view.adManager.finish();
	}

}
