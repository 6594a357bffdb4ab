/*
 * Holds one song's id, year, album and track names and thumbnail and song URLs, exposed read-only
 * through getters.
 */
package com.ixtania.data;

public class Song {

	int Id,SongYear;
	String AlbumName,TrackName,ThumbImageUrl,SongUrl;
	
	
	public int getId() {
		return Id;
	}
	public String getAlbumName() {
		return AlbumName;
	}
	public String getTrackName() {
		return TrackName;
	}
	public int getSongYear() {
		return SongYear;
	}
	public String getThumbImageUrl() {
		return ThumbImageUrl;
	}
	public String getSongUrl() {
		return SongUrl;
	}
	
	
	
}
