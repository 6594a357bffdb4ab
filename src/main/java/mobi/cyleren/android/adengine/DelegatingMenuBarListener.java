/*
 * Routes taps on the video screen's menu bar to the ad manager's soft-key handler.
 */
package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

final class DelegatingMenuBarListener implements MenuBarListener {
	
	private AdDisplayRunnable parent;
	
	DelegatingMenuBarListener(AdDisplayRunnable parent) {
		this.parent=parent;
	}
	
	/**
	 * Left clicks and single clicks both select the left soft key, right clicks select the right
	 * soft key, and any other index is ignored.
	 */
	public  final void menuBarSelected(View v, MotionEvent event,int soft_key_Index) {
		if (soft_key_Index == CylerenConstants.LEFT_CLICK) {
			parent.view.adManager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_LSK);
			
		}else if(soft_key_Index==CylerenConstants.RIGHT_CLICK) {
			parent.view.adManager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_RSK);
		}
		
		else if (soft_key_Index == CylerenConstants.SINGLE_CLICK) {
			parent.view.adManager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_LSK);
		}
		
	}
}
