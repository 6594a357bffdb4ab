package com.ixtania.data;

/**
 * Texts and addresses the screens share, and the state ParserHelper hands to them.
 */
public class Constant {

	/** Set while a screen is in front, so dialogs are only shown on a running activity. */
	public static boolean isActivityisRunning = false;

	/** Set by ParserHelper for the screens' handlers: 1 loaded, 2 server error, 3 network error. */
	public static int Error_Code = 0;

	public static final String DialogTitle = "Romance with Kareena";
	public static final String LoadingSongsList = "Loading songs..";
	public static final String LoadingVideosList = "Loading videos..";
	public static final String LoadingVideo = "Loading video..";
	public static final String DataNotAvailable = "Data not available.";
	public static final String ServerErrorMessage = "Server error. Please try later.";
	public static final String NetworkErrorMessage = "Network not available. Please check your connection.";

	private static final String CONTENT_SERVER = "http://content.publisher.example/";
	public static final String AUDIO_SONGS_URL = CONTENT_SERVER + "songs.php";
	public static final String VIDEO_SONGS_URL = CONTENT_SERVER + "videos.php";
	/** The full stream address of a song or video: the id is appended. */
	public static final String FULL_AUDIO_SONG_URL = CONTENT_SERVER + "song_stream.php?id=";
	public static final String FULL_VIDEO_SONG_URL = CONTENT_SERVER + "video_stream.php?id=";

	public static final String ApplicationUrlOnMarketPlace = "https://play.google.com/store/apps/details?id=com.ixtania.romancewithkareena";

	/** The Facebook sign-in's permissions. */
	public static final String[] PERMISSIONS = { "publish_stream" };
}
