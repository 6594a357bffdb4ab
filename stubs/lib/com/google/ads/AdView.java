/*
 * Stand-in for the AdMob banner library's AdView: a plain banner view that shows no ads.
 * loadAd only records the request in the log.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad banner");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner request recorded: " + request);
	}
}
