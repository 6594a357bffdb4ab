/*
 * The index passed is SINGLE_CLICK, LEFT_CLICK or RIGHT_CLICK, as sent by MenuBar.
 */
package mobi.cyleren.android.adengine;

import android.view.MotionEvent;
import android.view.View;

public interface MenuBarListener{
	public void menuBarSelected(View view,MotionEvent event,int index);
}
