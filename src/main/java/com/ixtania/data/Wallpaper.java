/*
 * Holds wallpaper metadata in package-private fields with read-only getters; getSongYear returns
 * the VideoYear field.
 */
package com.ixtania.data;

public class Wallpaper
{
	int Id, VideoYear;
    String AlbumName, TrackName, ThumbImageUrl;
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
		return VideoYear;
	}

	public String getThumbImageUrl() {
		return ThumbImageUrl;
	}
}
