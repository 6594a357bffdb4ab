/*
 * Shows a toast with the result of a sent SMS.
 */
package mobi.cyleren.android.adengine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class SmsResultReceiver extends BroadcastReceiver {

	private CylerenAdView view;
	public SmsResultReceiver(CylerenAdView view) {
		super();
		this.view = view;
	}

	/**
	 * The result code is the one attached by the sender of the broadcast. RESULT_OK shows the
	 * success toast, and any other code shows the failure toast on the ad view's context.
	 */
	public final void onReceive(Context context, Intent intent){
		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			Toast.makeText(view.context,"SMS sent",Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(view.context, "SMS Failed to sent",Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

}
