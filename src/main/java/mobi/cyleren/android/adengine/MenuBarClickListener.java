package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

final class MenuBarClickListener implements MenuBarListener {
	
	private CylerenAdManager manager;
	
	/**
	 * constructs a new instance of <code>MenuBarClickListener</code> with 
	 * specified <code>CylerenAdManager</code> instance.
	 * @param manager
	 */
	MenuBarClickListener(CylerenAdManager manager) {
		super();
		this.manager=manager;
	}

	/* (non-Javadoc)
	 * @see mobi.cyleren.android.adengine.MenuBarListener#menuBarSelected(android.view.View, android.view.MotionEvent, int)
	 */
	public final void menuBarSelected(View v, MotionEvent event,
		int soft_key_Index) {
		if (soft_key_Index == CylerenConstants.SINGLE_CLICK) {
			manager.customOnOptionsItemSelected(CylerenConstants.SELECTED_ID_LSK);
		}		
	}

}
