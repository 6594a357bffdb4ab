package com.ixtania.romancewithkareena;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The app's home screen, opened by the ad engine once the start ad is done. Back leaves it, and
 * the ad engine then shows its exit ad.
 */
public class Splash extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		findViewById(R.id.img_btn_songs).setOnClickListener(this);
		findViewById(R.id.img_btn_video).setOnClickListener(this);
		findViewById(R.id.img_btn_about_us).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.img_btn_songs) {
			startActivity(new Intent(this, SongScreen.class));
		} else if (v.getId() == R.id.img_btn_video) {
			startActivity(new Intent(this, VideoScreen.class));
		} else if (v.getId() == R.id.img_btn_about_us) {
			startActivity(new Intent(this, AboutUs.class));
		}
	}
}
