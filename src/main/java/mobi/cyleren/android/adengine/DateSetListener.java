package mobi.cyleren.android.adengine;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	
	/**
	 *  edittext to store date values
	 */
	private final EditText target;
	
	/**
	 * constructs a new instance of <code>DateSetListener</code> with the
	 * specified params
	 * @param parent
	 * @param target
	 */
	DateSetListener(DatePickerOpenListener parent,EditText target) {
		this.target=target;
	}
	
	/* (non-Javadoc)
	 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet
	 * (android.widget.DatePicker, int, int, int)
	 */
	public final void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
	{
		// month index starts from 0 (Jan=0), so one is added
		String date =dayOfMonth + " /"+ (monthOfYear + 1)  + " /"+ year;
		
			target.setText(date);
	}
}
