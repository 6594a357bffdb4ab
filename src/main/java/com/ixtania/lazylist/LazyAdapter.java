/*
 * Supplies list rows from a Vector of Song items, using the custom_song_row layout. getView reuses
 * recycled rows and fills the track and album names. Thumbnails are loaded through ImageLoader.
 * getItem and getItemId both return the position.
 */
package com.ixtania.lazylist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.romancewithkareena.R;
import com.ixtania.data.Song;

import java.util.Vector;

public class LazyAdapter extends BaseAdapter {
	    private Activity activity;
	    private Vector<Song> data;
	    /**
	     * Static, so constructing another adapter replaces the inflater that all instances use.
	     */
	    private static LayoutInflater inflater=null;
	    public ImageLoader imageLoader; 
	    
	    public LazyAdapter(Activity a, Vector<Song> d) {
	        activity = a;
	        data=d;
	        inflater = (LayoutInflater)activity.
	        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Uses the application context, so the loader does not hold the Activity.
	        imageLoader=new ImageLoader(activity.getApplicationContext());
	    }

	    public int getCount() {
	        return data.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        // Inflates only when no recycled row is passed in.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.custom_song_row, parent, false);
	        ImageView image=(ImageView)vi.findViewById(com.ixtania.romancewithkareena.R.id.song_thumb_image); 
	        TextView txt_name = (TextView)vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_song_name);
	        TextView txt_album_name = (TextView)vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_album_name);
	        
	        Song song=data.get(position);
	        
	      //Setting all values in listview
	        if(song!=null)
	        {
		        imageLoader.DisplayImage(song.getThumbImageUrl(), image);
		        txt_name.setText(song.getTrackName());
		        txt_album_name.setText(song.getAlbumName());
	        }
	        return vi;
	    }
}
