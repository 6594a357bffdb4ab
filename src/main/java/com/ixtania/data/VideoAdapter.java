/*
 * Supplies rows for a list from a Vector of Video items, using the custom_song_row layout. getView
 * reuses a recycled row when one is given. It alternates the row background by position, applies
 * two fonts from assets, and passes the thumbnail URL to ImageLoader. getItem and getItemId both
 * return the position itself.
 */
package com.ixtania.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.romancewithkareena.R;
import com.ixtania.lazylist.ImageLoader;

import java.util.Vector;

public class VideoAdapter extends BaseAdapter {
	private Activity activity;
	private Vector<Video> data;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	Typeface SongFont, AlbumFont;

	/**
	 * The Vector is kept by reference, so getCount reflects later changes to it.
	 */
	public VideoAdapter(Activity a, Vector<Video> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
		// Both fonts are loaded once per adapter rather than once per row.
		SongFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/LFAX.TTF");
		AlbumFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/LFAXI.TTF");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when no recycled view is offered; otherwise the old row is reused
		// and rebound below.
		if (convertView == null)
			vi = inflater.inflate(R.layout.custom_song_row, parent, false);
		ImageView image = (ImageView) vi.findViewById(com.ixtania.romancewithkareena.R.id.song_thumb_image);
		TextView txt_name = (TextView) vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_song_name);
		TextView txt_album_name = (TextView) vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_album_name);
		LinearLayout parentlayout = (LinearLayout) vi.findViewById(com.ixtania.romancewithkareena.R.id.custom_row_parent);
		// Positions 0, 2, 4… get the even drawable and 1, 3, 5… the odd one. It is set on every
		// call because recycled rows carry their previous background.
		if (position % 2 == 0) {
			parentlayout.setBackgroundResource(com.ixtania.romancewithkareena.R.drawable.custom_row_even);
		} else {
			parentlayout.setBackgroundResource(com.ixtania.romancewithkareena.R.drawable.custom_row_odd);
		}

		if (AlbumFont != null) {
			txt_album_name.setTypeface(AlbumFont);
		}
		if (SongFont != null) {
			txt_name.setTypeface(SongFont);
		}

		Video video= data.get(position);
		// For a null entry the row keeps whatever text and image it last showed.
		if (video != null) {
			imageLoader.DisplayImage(
					video.getThumbImageUrl(), image);
			txt_name.setText(video.getTrackName());
			txt_album_name.setText(video.getAlbumName());
		}
		return vi;
	}
}
