/*
 * Builds each menu row as a horizontal layout holding an optional icon and a bold label. The icon
 * depends on what the menu item triggers.
 */
package mobi.cyleren.android.adengine;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * The rid argument is not used; rows are built by getView instead of the base layout.
 */
final class MenuItemAdapter extends ArrayAdapter {

	private CylerenAdManager manager;
	
	MenuItemAdapter(CylerenAdManager manager,Context context,int rid,String[] menuLabels) {
		super(context,android.R.layout.simple_list_item_1,menuLabels);

		this.manager=manager;
	}

	/**
	 * Builds a new row on every call instead of reusing convertView.
	 */
	public final View getView(int position,View convertView, ViewGroup parent) {

		LinearLayout insideLayout= new LinearLayout(manager.getApplicationContext());
		insideLayout.setOrientation(LinearLayout.HORIZONTAL);
		insideLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 0, 0);
		int imgResourceId = -1;

		ImageView image = new ImageView(manager.getApplicationContext());

		// Takes the menu index from the "menu" entry of the first table under "key" for the
		// current ad.
		int menuIndex = (Integer)(((Hashtable[]) manager.cylerenAdView.hashTableOfAdvs[manager.cylerenAdView.currentAdvIndex].get("key"))[0].get("menu"));

		String componentId = "";
		// The component type picks the icon. A code of -1 means "Replay"; otherwise an "action"
		// entry takes the action's type, and if there is none a "render" entry takes the render's
		// type. If neither entry exists, the type stays empty.
		if(manager.menuItemCodes[position] == -1)
			componentId = "Replay";
		else if(manager.menuItemCodes[position] != -1 && manager.cylerenAdView.hashTableOfMenu[menuIndex][position].containsKey("action")) {
			int actionInd = (Integer)manager.cylerenAdView.hashTableOfMenu[menuIndex][position].get("action");
			componentId = manager.cylerenAdView.hashTableOfAction[actionInd].get("type").toString();
		}

		else if(manager.menuItemCodes[position] != -1 && manager.cylerenAdView.hashTableOfMenu[menuIndex][position].containsKey("render")) {
			int renderInd = (Integer)manager.cylerenAdView.hashTableOfMenu[menuIndex][position].get("render");
			componentId = manager.cylerenAdView.hashTableOfRender[renderInd].get("type").toString();
		}


		imgResourceId = manager.getMenuIconId(componentId);
		// The icon is added only when getMenuIconId returns an id other than -1, so a row without
		// an icon shows just its label.
		if(imgResourceId != -1) {
			image.setImageDrawable(manager.getResources().getDrawable(imgResourceId));
			insideLayout.addView(image,params);
		}

		TextView textView=new TextView(manager.getApplicationContext());
		textView.setText(manager.menuLabels[position]);
		textView.setTextSize(25);
		textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		insideLayout.addView(textView,params);

		insideLayout.setPadding(0, 7, 0, 7);

		return insideLayout;
	}

}
