package mobi.cyleren.android.adengine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * This class launches a Dialog to handle selection of multiple items in this case multi select drop down.
 * 
 *
 */
final class MultiChoiceDialogClickListener implements View.OnClickListener

{

	/**
	 * items to choose from
	 */
	private final String []items;
	
	/**
	 * Title of the multi choice dialog
	 */
	private final String title;
	
	/**
	 * EditText to store the text that is to shown on its surface
	 */
	private final EditText target;
	
	private CylerenAdView view;

	/**
	 * items selected so far, kept across openings of the dialog
	 */
	private final ArrayList<CharSequence> selectedItems = new ArrayList<CharSequence>();
	
	/**
	 * constructs a new instance of <code>MultiChoiceDialogClickListener</code> with
	 * the specified params
	 * @param view
	 * @param items
	 * @param title
	 * @param target
	 */
	MultiChoiceDialogClickListener(CylerenAdView view,String []items,String title,EditText target)
	{
		this.view=view;
		this.items=items;
		this.title=title;
		this.target=target;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v)
	{
		boolean[] checkedItems = new boolean[items.length];
		int count = items.length;               

		for(int i = 0; i < count; i++)
			checkedItems[i] = selectedItems.contains(items[i]);

		
		DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new MultiChoiceSelectionListener(this,selectedItems,items,target);
		AlertDialog.Builder builder = new AlertDialog.Builder(view.adManager);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);                         
		AlertDialog dialog = builder.create();               

		dialog.show();

	}
}
