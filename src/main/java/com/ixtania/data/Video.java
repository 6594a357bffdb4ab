package com.ixtania.data;

/**
 * Fields have no setters and package access, so they are filled from within com.ixtania.data.
 */
public class Video
{
	int Id, VideoYear;
    String AlbumName, TrackName, VideoUrl, ThumbImageUrl;
    public int getId() {
		return Id;
	}

	public String getAlbumName() {
		return AlbumName;
	}

	public String getTrackName() {
		return TrackName;
	}

	/**
	 * Returns VideoYear.
	 */
	public int getSongYear() {
		return VideoYear;
	}

	public String getThumbImageUrl() {
		return ThumbImageUrl;
	}

	/**
	 * Returns VideoUrl.
	 */
	public String getSongUrl() {
		return VideoUrl;
	}

}
