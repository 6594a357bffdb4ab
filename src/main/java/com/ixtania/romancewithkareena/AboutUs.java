/*
 * Shows the about screen. It applies a heading font from assets, and shows two web addresses as
 * linkified text. Tapping either address or its matching logo opens that address through an
 * ACTION_VIEW intent, and the back image closes the activity. All handlers are attached in
 * onCreate after the views are looked up.
 */
package com.ixtania.romancewithkareena;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUs extends Activity {
	TextView ixtania_link, winjit_link, app_support_mail;
	Context context;
	Typeface HeadingFont;
	TextView txt_Heading;
	ImageView imgViewBack, btnLogoWinjit, btnLogoIxtania;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		context = this;
		imgViewBack = (ImageView) findViewById(R.id.img_btn_back);
		btnLogoWinjit = (ImageView) findViewById(R.id.image_view_winjit_logo);
		btnLogoIxtania = (ImageView) findViewById(R.id.image_view_ixtania_logo);
		txt_Heading = (TextView) findViewById(R.id.heading_title_about_us);
		ixtania_link = (TextView) findViewById(R.id.text_view_ixtania_link);
		winjit_link = (TextView) findViewById(R.id.text_view_winjit_link);
		app_support_mail = (TextView) findViewById(R.id.text_view_app_support_mail);
		HeadingFont = Typeface.createFromAsset(getAssets(),
				"fonts/LFAXD.TTF");
		// The typeface is applied only when loading the font returned a value.
		if (HeadingFont != null) {
			txt_Heading.setTypeface(HeadingFont);
		}
		SpannableString swinjit_link = new SpannableString("www.studio.example");
		// Linkify turns the text into a URL span so it looks like a link. The click listener below
		// does the actual opening.
		Linkify.addLinks(swinjit_link, Linkify.WEB_URLS);
		winjit_link.setText(swinjit_link);
		winjit_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_VIEW with an http Uri is handed to whatever app handles web links;
				// startActivity throws ActivityNotFoundException if none exists.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.studio.example")));

			}
		});
		
		SpannableString shungama_link = new SpannableString("www.publisher.example");
		Linkify.addLinks(shungama_link, Linkify.WEB_URLS);
		ixtania_link.setText(shungama_link);
		ixtania_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.publisher.example")));
				
			}
		});
		
		imgViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing pops this screen and returns to the activity below it on the back
				// stack.
				finish();
				
			}
		});
		
		// Each logo opens the same address as its matching text link, so there are two tap targets
		// per site.
		btnLogoWinjit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.studio.example")));
				
			}
		});
		
		btnLogoIxtania.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.publisher.example")));
				
			}
		});
	}

}
