package mobi.cyleren.android.adengine;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Listener class for listening to the selection in the multi choice drop down
 * 
 *
 */
	final class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener
	{	
		/**
		 * list to maintain items that are selected by the user
		 */
		private final ArrayList<CharSequence> selected;
		
		/**
		 * list of items
		 */
	    private final String []items;
	    
	    /**
	     * target edittext
	     */
	    private final EditText target;
	    
	    /**
	     * constructs a new instance of <code>MultiChoiceSelectionListener</code> with 
	     * specified params to initialise its local variable
	     * @param c
	     * @param selectedItems
	     * @param items
	     * @param edit
	     */
	    MultiChoiceSelectionListener(MultiChoiceDialogClickListener c,ArrayList<CharSequence> selectedItems,String []items,EditText edit)
	    {
		  selected=selectedItems;
		  this.items=items;
		  target=edit;  
	    }
	    
	    /* (non-Javadoc)
		 * @see android.content.DialogInterface.OnMultiChoiceClickListener#onClick(android.content.DialogInterface, int, boolean)
		 */
		public final void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			if (isChecked) 
			{

				// If the user checked the item, add it to the selected items
				selected.add(items[which]);

			}
			else if (selected.contains(items[which])) 
			{

				// Else, if the item is already in the array, remove it 
				selected.remove(items[which]);

			}
			StringBuilder builder=new StringBuilder();
			for(CharSequence s : selected)
			{
				if(builder.toString().trim().length()>0)
					builder.append(","+s);
				else
					builder.append(s);
			}
			target.setText(builder.toString());
    }
}
