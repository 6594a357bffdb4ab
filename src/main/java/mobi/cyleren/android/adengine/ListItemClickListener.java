package mobi.cyleren.android.adengine;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	
	private CylerenAdManager manager;
	
	/**
	 * constructs a new instance of <code>ListItemClickListener</code> with the
	 * specified <code>CylerenAdManager</code> instance
	 * @param manager
	 */
	ListItemClickListener(CylerenAdManager manager) {
		this.manager=manager;
		
	}
	/* (non-Javadoc)
	* @see android.widget.AdapterView.OnItemClickListener#onItemClick
	* (android.widget.AdapterView, android.view.View, int, long)
	*/
	public final void onItemClick(AdapterView av, View v, int position, long id) {
		manager.cylerenAdView.clearMenuBarDetails();
		manager.onListItemClick((ListView)av, v, position, id);
	}

}
