/*
 * Binds a Vector of Song objects to list rows showing each song's thumbnail, track name and album
 * name. Row views are reused when the list offers one, both fonts are loaded once per adapter, and
 * thumbnails are handed to ImageLoader by URL. getCount reads the vector's size on each call
 * rather than a copy.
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
import android.widget.TextView;

import com.ixtania.romancewithkareena.R;
import com.ixtania.lazylist.ImageLoader;

import java.util.Vector;

public class SongsAdapter extends BaseAdapter{

	private Activity activity;
	private Vector<Song> data;
    /**
     * Static, so every adapter shares the inflater set by the most recently constructed one.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    Typeface SongFont,AlbumFont;
           
    public SongsAdapter(Activity a, Vector<Song> d) 
    {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        SongFont = Typeface.createFromAsset(activity.getAssets(), "fonts/LFAX.TTF");
        AlbumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/LFAXI.TTF");
        
    }
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the Song; callers look the song up in their own vector.
	 */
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
		View vi=convertView;
        // A recycled convertView skips inflation; inflating with the parent but attachToRoot false
        // applies the row's layout params without adding the row to the parent.
        if(convertView==null)
            vi = inflater.inflate(R.layout.custom_song_row, parent,false);
        
        ImageView image=(ImageView)vi.findViewById(com.ixtania.romancewithkareena.R.id.song_thumb_image);
       TextView txt_name=(TextView)vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_song_name);
       TextView txt_album_name=(TextView)vi.findViewById(com.ixtania.romancewithkareena.R.id.txt_album_name);
       
        if(AlbumFont!=null)
        {
        	txt_album_name.setTypeface(AlbumFont);
        }
        if(SongFont!=null)
        {
        	txt_name.setTypeface(SongFont);
        }
        
        Song song=data.get(position);
        
        // A null entry skips binding, leaving whatever the row view already shows.
        if(song!=null)
        {
        	imageLoader.DisplayImage(song.getThumbImageUrl(), image);	        
	        txt_name.setText(song.getTrackName());
	        txt_album_name.setText(song.getAlbumName());
        }    
	        return vi;
	}

}
