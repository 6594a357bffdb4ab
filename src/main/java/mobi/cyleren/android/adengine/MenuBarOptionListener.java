package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

final class  MenuBarOptionListener implements MenuBarListener {
	
	private CylerenAdView view;
	
	MenuBarOptionListener(CylerenAdView view) {
		this.view = view;
	}
	
	public final void menuBarSelected(View v, MotionEvent event,int soft_key_Index) {
		if(soft_key_Index==2)
			view.adManager.customonOnptionsItemSelected(1);
		else if(soft_key_Index==3)
			view.adManager.customonOnptionsItemSelected(2);
	}

}
