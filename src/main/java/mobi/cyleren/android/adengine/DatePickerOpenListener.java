package mobi.cyleren.android.adengine;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

final class  DatePickerOpenListener implements View.OnClickListener

{

	/**
	 *  EditText to show date
	 */
	private final EditText target;
	
	/**
	 * target view
	 */
	private CylerenAdView view;
	
	/**
	 * constructs a new instance of <code>DatePickerOpenListener</code> with
	 * specified params
	 * @param view
	 * @param editText
	 */
	DatePickerOpenListener(CylerenAdView view,EditText editText)
	{
		this.view=view;
		target=editText;	                   
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v)
	{
		 // Process to get Current Date
        Calendar c = Calendar.getInstance();
        int year= c.get(Calendar.YEAR); 
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
       DatePickerDialog.OnDateSetListener mDateSetListener  =new DateSetListener(this,target);
       
       DatePickerDialog dpd = new DatePickerDialog(view.adManager, mDateSetListener,year, month,day);
       // Display Selected date in textbox
      dpd.show();

	}
}
