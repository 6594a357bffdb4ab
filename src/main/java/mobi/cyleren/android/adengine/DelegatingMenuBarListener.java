package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

final class DelegatingMenuBarListener implements MenuBarListener {
	
	private AdDisplayRunnable parent;
	
	DelegatingMenuBarListener(AdDisplayRunnable parent) {
		this.parent=parent;
	}
	
	public  final void menuBarSelected(View v, MotionEvent event,int soft_key_Index) {
		if (soft_key_Index == 2) {
			parent.view.adManager.customonOnptionsItemSelected(1);
			
		}else if(soft_key_Index==3) {
			parent.view.adManager.customonOnptionsItemSelected(2);
		}
		
		else if (soft_key_Index == 1) {
			parent.view.adManager.customonOnptionsItemSelected(1);
		}
		
	}
}
