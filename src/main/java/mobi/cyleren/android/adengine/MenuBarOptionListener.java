/*
 * Maps menu-bar taps to the ad manager's soft-key actions.
 */
package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

final class  MenuBarOptionListener implements MenuBarListener {
	
	private CylerenAdView view;
	
	MenuBarOptionListener(CylerenAdView view) {
		this.view = view;
	}
	
	/**
	 * Left clicks select the left soft key and right clicks the right soft key; single clicks and
	 * other indices do nothing.
	 */
	public final void menuBarSelected(View v, MotionEvent event,int soft_key_Index) {
		if(soft_key_Index==CylerenConstants.LEFT_CLICK)
			view.adManager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_LSK);
		else if(soft_key_Index==CylerenConstants.RIGHT_CLICK)
			view.adManager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_RSK);
	}

}
