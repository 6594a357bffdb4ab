/*
 * Shared constants for the ad engine: THREAD_SLEEP is the worker poll period in ms, the click
 * values are MenuBar selection indices, and the colors are ARGB.
 */
package mobi.cyleren.android.adengine;

public interface CylerenConstants {

	String LIBRARY_VERSION = "0.1.5";
	String TAG = "MyAdsLog";

	String FONT_SIZE_MEDIUM = "medium";
	String FONT_STYLE_PLAIN = "plain";
	String FONT_SIZE_LARGE = "large";
	String FONT_STYLE_ITALIC = "italic";
	String FONT_STYLE_BOLD = "bold";
	String FONT_SIZE_SMALL = "small";

	int SELECTED_ID_LSK = 1;
	int SELECTED_ID_RSK = 2;

	int HIGHLIGHT_BACKGROUND_COLOR = 0xFF94F3FF;
	int BACKGROUND_COLOR = 0xFFFFFFFF;

	/**
	 * SINGLE_CLICK and GROUP_ACTIONS share the value 1, so a listener cannot tell them apart by
	 * value.
	 */
	int SINGLE_CLICK = 1;
	int GROUP_ACTIONS = 1;
	int LEFT_CLICK = 2;
	int RIGHT_CLICK = 3;

	int THREAD_SLEEP = 80;
	int STATE_PAUSE = 5;
	int FETCH_CONFIG = 4;

	int SHOW_TEXT_PAGE = 1;
	int SHOW_VIDEO_PAGE = 2;
	int SHOW_IMAGE_PAGE = 3;

	
}
