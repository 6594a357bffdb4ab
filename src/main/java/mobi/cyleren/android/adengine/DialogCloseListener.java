/*
 * Handles the Ok button of the form-submission result dialog.
 */
package mobi.cyleren.android.adengine;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
	
	private AdDisplayRunnable parent;
	
	DialogCloseListener(AdDisplayRunnable parent) {
		super();
		this.parent=parent;
	}
	
	/**
	 * Returns control to the main app with exit code 1004.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		parent.view.loadMainApp(1004, false);
	}

}
