/*
 * A dialog button listener that does nothing when clicked.
 */
package mobi.cyleren.android.adengine;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	
	NoOpDialogListener(CylerenAdView view) {
		super();
	}
	
	/**
	 * The button only closes the dialog and changes no ad state.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
