/*
 * A spinner selection listener that changes no state.
 */
package mobi.cyleren.android.adengine;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
	
	
	/**
	 * Keeps no reference to the view it is given.
	 */
	ItemSelectionListener(CylerenAdView view) {
		super();
		
	}
	
	/**
	 * Reads the selected position but does nothing with it, so a selection has no effect.
	 */
	public final void onItemSelected(AdapterView av, View v, int position,
			long id) {
			av.getSelectedItemPosition();
	
	
	}
	
	public final void onNothingSelected(AdapterView av) {
		
	}

}
