/*
 * Shows a full-screen ad inside the hosting ad manager activity: it builds a request URL from
 * device and config data, fetches a JSON ad description, turns it into tables of styles, renders,
 * actions, menus and ads, and shows the current render as text, image, video or an input form. Two
 * threads run the same run loop: runThread redraws and handles display timeouts, while timerThread
 * fetches the ad, downloads images, binds videos and fires notification URLs, and both post
 * refreshTask to the UI handler on each pass. The threads and UI callbacks coordinate through
 * boolean flags such as fetchPending, imageLoadPending, videoPending and notifyPending, which one
 * side raises and the timer thread clears after acting. Menu, form and touch handling call
 * executeAction or showRender to move between renders, and most failure paths end in loadMainApp,
 * which leaves the ad and launches the main app or ends the exit instance.
 */
package mobi.cyleren.android.adengine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixtania.romancewithkareena.Splash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom view for showing text/image/video
 * 
 */
public class CylerenAdView extends View implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		CylerenConstants, View.OnTouchListener, Runnable {

	/**
	 * Activity hosting this view; used for dialogs, starting intents, setContentView and the
	 * shared state flags that onDraw and loadMainApp read.
	 */
	CylerenAdManager adManager;

	/**
	 * cyleren context
	 */
	public static String cylerenContext;

	/**
	 * is it a start instance
	 */
	public String showAt = "start";

	/**
	 * width of the display screen
	 */
	private int screenWidth = 0;

	/**
	 * height of the display screen
	 */
	private int screenHeight = 0;

	/**
	 * Keeps both run loops alive; it is set true in the constructor before runThread starts,
	 * because run leaves its loop as soon as it reads false.
	 */
	public boolean startThread = false;

	/**
	 * Raised by showRender for image renders and cleared by timerThread after it has tried to
	 * download and decode the bitmap, whether or not that worked.
	 */
	private boolean imageLoadPending = false;

	/**
	 * Raised by startLoading; timerThread performs one fetch and parse for each raise, then clears
	 * it.
	 */
	private boolean fetchPending = false;

	boolean textVisible = false;

	/**
	 * Raised by showRender for video renders; timerThread waits until this is set and videoView is
	 * non-null before binding the video URI.
	 */
	private boolean videoPending = false;

	public boolean adLoaded;

	boolean imageReady = false;

	boolean videoReady = false;

	boolean renderDone = false;

	/**
	 * Tells timerThread to fire the current render's notify URLs on its next pass; set after an
	 * image decodes and when a form is built.
	 */
	boolean notifyPending = false;

	public boolean connectionTimedOut = false;

	/**
	 * Millis taken right after connect for ad, image and form requests and reset to 0 once a
	 * response code arrives, so it is non-zero only while a request waits for its status or after
	 * that wait ended in an exception.
	 */
	public long connectionStartTime = 0;

	/**
	 * Seconds; replaced by the "timeout" config value in appendUrlParams.
	 */
	int timeoutSeconds = 20;

	public VideoView videoView;

	public RelativeLayout videoViewLayout;

	public int videoViewTitleBarHeight;

	public int videoViewMenuBarHeight;

	/**
	 * Render on screen now; showRender copies the old value into previousRenderIndex so
	 * dismissForm can return to it when a form closes.
	 */
	public int currentRenderIndex = 0;

	public int previousRenderIndex = 0;

	public int lastSavedPage;

	int inputType;

	public int currentAdvIndex;

	public int currentActionIndex;

	/**
	 * For the three durations, -1 means no display limit; otherwise the value is seconds taken
	 * from the ad entry's display-duration.
	 */
	int videoDuration = -1;

	private int textDuration = -1;

	private int imageDuration = -1;

	/**
	 * Set by the drawing code once text or an image has been visible longer than its duration;
	 * runThread then fires the ad's timeout-notify URLs and leaves the ad.
	 */
	boolean timeoutReached = false;

	/**
	 * text data in <code>String</code>
	 */
	private String textData;

	/**
	 * <code>String</code> buffers to hold multiple lines
	 */
	private String[] textLines;

	/**
	 * <code>Paint object</code>for drawing shapes in specified color
	 */
	private Paint paint = new Paint();

	/**
	 * object of <code>Canvas</code>
	 */
	private Canvas canvas;

	/**
	 * color for background
	 */
	private int backgroundColor;

	/**
	 * color for text
	 */
	private int foregroundColor;

	/**
	 * color for text background
	 */
	private int highlightColor;

	/**
	 * color for image
	 */
	private int imageBackgroundColor;

	/**
	 * font style(BOLD & Italic) for text
	 */
	private Typeface typeface;
	/**
	 * image to be displayed
	 */
	private Bitmap image;

	/**
	 * Type of display
	 * <ul>
	 * <li>1-->text
	 * <li>2-->video
	 * <li>3-->image
	 * <li>4-->blank screen
	 */
	int displayState;

	/**
	 * construct the ad Url
	 */
	private String adUrl = "";

	/**
	 * Hash table of style
	 */
	public Hashtable[] hashTableOfStyle;

	Context context;

	/**
	 * Hash table of render
	 */
	public Hashtable[] hashTableOfRender;

	/**
	 * Hash table of action
	 */
	public Hashtable[] hashTableOfAction;

	/**
	 * Hash table of menu
	 */
	public Hashtable[][] hashTableOfMenu;

	/**
	 * Hash table of advs
	 */
	public Hashtable[] hashTableOfAdvs;

	/**
	 * cache table to cache the content
	 */
	public static Hashtable cache = new Hashtable();

	/**
	 * to show ad title at top
	 */
	private String adTitle = "Advt";

	/**
	 * Rebuilt from adTitle in appendUrlParams, so a configured title "Promo" is drawn as "[Promo]"
	 * in the title bar.
	 */
	String bracketedTitle = "[Advt]";

	/**
	 * bundle object of ad data
	 */
	public Bundle cylerenConfigBundle;

	private String fetchDataMessage = "Fetching Data";

	/**
	 * to cancel the connection
	 */
	private String cancelLabel = "Cancel";

	/**
	 * to show mandatory failure message
	 */
	String mandatoryMessage = "Data connection unavailable";

	/**
	 * to retry the connection
	 */
	String retryLabel = "Retry";

	/**
	 * to exit on failed connection
	 */
	String exitLabel = "Exit";

	/**
	 * true when the start ad could not be fetched
	 */
	boolean mandatoryFailed = false;

	/**
	 * true when form is submitted
	 */
	boolean formSubmitted = false;

	/**
	 * true when close link/button is pressed
	 */
	public boolean closeForm = false;

	/**
	 * The width of the menuBar=screenwidth
	 */
	public int menuBarWidth = 0;

	/**
	 * The height of the menuBar
	 */
	public int menuBarHeight = 0;

	/**
	 * Height of the taller menu icon, set in onDraw and used to place the label text under the
	 * icons.
	 */
	private int iconHeight = 0;

	/**
	 * Thread used for drawing and for the display timeout
	 */
	private Thread runThread;

	/**
	 * Text size for menuBar labels
	 */
	private int textSize = 10;

	/**
	 * icon padding for menuBar
	 */
	private int iconPadding = 2;

	/**
	 * Space kept on each side of the middle between the two half-width menu buttons, so with a
	 * value of 1 the buttons are 2 pixels apart.
	 */
	private int buttonGap = 1;

	/**
	 * true when the CylerenAdManager activity is forced
	 */
	public static boolean cylerenAdManagerActivityForced = false;

	/**
	 * true when the CylerenAdManager activity is to be forced
	 */
	public boolean cylerenAdManagerActivityForcedCalled = false;

	/**
	 * While true, drawLoadingText draws nothing, so the loading text does not animate behind the
	 * retry/exit dialog.
	 */
	boolean mandatoryDialogShown = false;

	/**
	 * true when only first item of menu rendered
	 */
	public boolean onlyFirstItemRendered = false;

	boolean formShowing = false;

	/**
	 * values of the submitted form
	 */
	private String formValues = "";

	/**
	 * Target URL of the submitted form, taken from the form render's data field; formValues holds
	 * the matching body.
	 */
	String formData = "";

	/**
	 * Thread used for fetching the ad and loading its media
	 */
	private Thread timerThread;

	/**
	 * time durations to counts the FPS
	 */
	private long frameStartTime, frameEndTime;

	/**
	 * duration of the last frame
	 */
	private long frameDuration;

	/**
	 * time for timeout
	 */
	long timerStartTime;

	/**
	 * time for timeout
	 */
	private long textStartTime;

	/**
	 * time for timeout
	 */
	private long imageStartTime;

	/**
	 * used to refresh the ads
	 */
	private Handler handler;

	public ScrollView formScrollView;

	public boolean formScrollViewSet = false;

	LinearLayout formLayout;

	/**
	 * Placed after '?' in place of the query string on ad requests; set from appId before each
	 * fetch and from the "cache" config in cacheExitAd.
	 */
	private String zoneId = "";

	boolean renderPending = false;

	boolean menubarPending = false;

	/**
	 * Posted to the UI handler on every loop pass of both threads.
	 */
	private Runnable refreshTask = new AdDisplayRunnable(this);

	/**
	 * right menu bar icon
	 */
	private Bitmap rightIcon;

	/**
	 * left menu bar icon
	 */
	private Bitmap leftIcon;

	/**
	 * right menu bar text
	 */
	private String rskLabel;

	/**
	 * left menu bar text
	 */
	private String lskLabel;

	/**
	 * These two flags pick the highlight colour of the right and left menu buttons between touch
	 * down and touch up.
	 */
	private boolean rightPressed;

	private boolean leftPressed;

	/**
	 * loading dots
	 */
	private byte loadingDots;

	/**
	 * One flag per render and per action, reallocated on each parse, so notify-once URLs fire at
	 * most once for each parsed ad.
	 */
	private boolean renderNotified[];

	private boolean actionNotified[];

	/**
	 * Shown while a form submission waits; requestUrl dismisses it as soon as a mode 4 request
	 * gets its response code.
	 */
	private ProgressDialog progressDialog;

	/**
	 * construct CylerenAdView , initialize all the variables and start the thread
	 * for refreshing
	 * 
	 * @param context
	 *            object of <code>Context</code>
	 * @param adview
	 *            the ad manager activity hosting this view
	 */
	public CylerenAdView(Context context, CylerenAdManager adview) {
		super(context);
		this.context = context;
		adManager = adview;
		handler = new Handler();
		screenWidth = CylerenAdManager.width;
		screenHeight = CylerenAdManager.height;
		// Both branches fill the same keys except that only the start branch sets "cache", which
		// loadMainApp needs to prefetch the exit ad; runExitInstance picks the branch and the
		// showAt field becomes "start" or "end".
		try {
			cylerenConfigBundle = new Bundle();
			if (!adManager.runExitInstance) {
				showAt = "start";
				
				cylerenConfigBundle.putString("appId", "YOUR_APP_ID");
				cylerenConfigBundle.putString("categoryId", "36");
				cylerenConfigBundle.putString("cylerenJarParam", "");
				
				cylerenConfigBundle.putString("showAt", "both");
				cylerenConfigBundle.putString("viewMandatory", "true");
				
				
				cylerenConfigBundle.putString("fetchDataMessage",
						fetchDataMessage);
				cylerenConfigBundle.putString("adTitle", adTitle);
				cylerenConfigBundle.putString("timeout", "20");
				cylerenConfigBundle.putString("cancelLabel", cancelLabel);
				cylerenConfigBundle.putString("viewMandatoryMessage",
						mandatoryMessage);
				cylerenConfigBundle
						.putString("viewMandatoryRetryLabel", retryLabel);
				cylerenConfigBundle
						.putString("viewMandatoryExitLabel", exitLabel);
				cylerenConfigBundle.putString("minimumSessionTime", "1");
				cylerenConfigBundle.putString("mustSeeAdMsg",
						"You must see ad to use this app");
				cylerenConfigBundle.putString("clickToCallAds", "false");
				cylerenConfigBundle.putString("clickToSmsAds", "false");
				cylerenConfigBundle.putString("locationAds", "true");
				cylerenConfigBundle.putString("cache", "YOUR_APP_ID");
				cylerenConfigBundle.putString("skipLabel", "Skip Ad");
				cylerenConfigBundle.putString("exitLabel", "Exit");
				
			} else // is exit instance
			{
				showAt = "end";
				cylerenConfigBundle.putString("appId", "YOUR_APP_ID");
				cylerenConfigBundle.putString("categoryId", "36");
				cylerenConfigBundle.putString("cylerenJarParam", "");
				cylerenConfigBundle.putString("showAt", "both");
				cylerenConfigBundle.putString("viewMandatory", "true");
				cylerenConfigBundle.putString("fetchDataMessage",
						fetchDataMessage);
				cylerenConfigBundle.putString("adTitle", adTitle);
				cylerenConfigBundle.putString("timeout", "20");
				cylerenConfigBundle.putString("cancelLabel", cancelLabel);
				cylerenConfigBundle.putString("viewMandatoryMessage",
						mandatoryMessage);
				cylerenConfigBundle
						.putString("viewMandatoryRetryLabel", retryLabel);
				cylerenConfigBundle
						.putString("viewMandatoryExitLabel", exitLabel);
				cylerenConfigBundle.putString("minimumSessionTime", "1");
				cylerenConfigBundle.putString("mustSeeAdMsg",
						"You must see ad to use this app");
				cylerenConfigBundle.putString("clickToCallAds", "false");
				cylerenConfigBundle.putString("clickToSmsAds", "false");
				cylerenConfigBundle.putString("locationAds", "true");
				cylerenConfigBundle.putString("skipLabel", "Skip Ad");
				cylerenConfigBundle.putString("exitLabel", "Exit");

			}
			// runThread only redraws and watches timeouts, so it can start before adUrl is
			// complete.
			setOnTouchListener(this);
			startThread = true;

			runThread = new Thread(this);
			runThread.start();
			displayState = 4;
			// The WebView is created only to read the platform browser's user agent, which becomes
			// the first query parameter.
			WebView wv = new WebView(adManager.getApplicationContext());
			WebSettings ws = wv.getSettings();
			String userAgent = ws.getUserAgentString();
			userAgent = urlEncode(userAgent);
			adUrl = "https://a.cyleren.mobi/delivery/adapi.php?ua=" + userAgent;
			adUrl += "&vr=" + urlEncode(LIBRARY_VERSION);
			adUrl += "&app=1";
			// sw always receives the shorter side and sh the longer, so a 800x480 landscape screen
			// and a 480x800 portrait screen both send sw=480&sh=800.
			if (screenWidth < screenHeight) {
				adUrl += "&sw=" + screenWidth;
				adUrl += "&sh=" + screenHeight;
			} else {
				adUrl += "&sw=" + screenHeight;
				adUrl += "&sh=" + screenWidth;
			}
			adUrl += "&vs3=1";

			adUrl += "&vsm=1";
			appendUrlParams();
			// startLoading has to run last: the timer thread reads adUrl when it fetches, so every
			// parameter must already be appended.
			startLoading();
		} catch (Exception e) {
			// Any failure while building the request skips the ad and goes straight to the main
			// app.
			loadMainApp(1, false);
		}
	}

	/**
	 * initiate the url connection with the server at specified url and return
	 * the response in form of <code>InputStream</code>
	 * 
	 * @param string
	 *            url string which will be used to fetch the data from server
	 * @param mode
	 *            0 ad request (POST), 1 image, 2 notification, 3 ping, 4 form
	 *            submission
	 * @return response string from server in the form of <code>InputStream</code>
	 */
	private InputStream requestUrl(String string, int mode) {
		InputStream m_urlIn = null;
		String formPost = "";
		try {
			String postBody = "";
			String baseUrl = "";
			// Ad requests move the query string into the POST body and put zoneId after '?'
			// instead; for example "base?ua=x&sw=480" with zoneId "z1" is sent to "base?z1" with
			// body "ua=x&sw=480".
			if (mode == 0) {
				baseUrl = string.substring(0, string.indexOf("?"));
				baseUrl += "?" + zoneId;
				postBody = string.substring(string.indexOf("?") + 1)
						.trim();
				string = baseUrl.trim();

			}
			// Form submissions post the label:value text built by extractInputFormData to the URL
			// exactly as given.
			if (mode == 4) {
				postBody = formValues;
			}
			HttpURLConnection m_HttpConn = null;// initialize the request
			URL url = new URL(string);// create object of url
			URLConnection conn = url.openConnection();
			// The context header is dropped for the start ad and when ads show only at exit, so
			// those requests start without earlier server context; every other ad request sends
			// back the value saved from the last ad response.
			if (mode == 0 && showAt.equals("start") || mode == 0
					&& adManager.showAdOnlyAtExit) {
				cylerenContext = null;
			}
			if (mode == 0) {
				if (cylerenContext != null && cylerenContext.trim().length() != 0) {

					conn.setRequestProperty("X-CYLEREN-CONTEXT", cylerenContext);
				}

			}
			if (conn instanceof HttpURLConnection) {
				m_HttpConn = (HttpURLConnection) conn;

				// Ad and form requests are POSTs whose body goes through urlEncode, which leaves
				// '&' and '=' intact so the key=value pairs survive; image, notification and ping
				// requests are plain GETs that follow redirects.
				if (mode == 0 || mode == 4) {
					formPost = urlEncode(postBody);
					m_HttpConn.setRequestMethod("POST");
					m_HttpConn.setDoOutput(true);
					m_HttpConn.setDoInput(true);
					m_HttpConn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// Content length counts bytes in the platform default charset, the same bytes
					// written to the stream below.
					int formLength = formPost.getBytes().length;
					m_HttpConn.setRequestProperty("Content-length", "" + formLength);
					OutputStream out = m_HttpConn.getOutputStream();
					out.write(formPost.getBytes());
					out.flush();
					out.close();
				} else {
					m_HttpConn.setAllowUserInteraction(false);
					m_HttpConn.setInstanceFollowRedirects(true);
					m_HttpConn.setRequestMethod("GET");
				}
				m_HttpConn.connect();
				// Notification and ping requests never set connectionStartTime, so they are not
				// counted as a pending request.
				if (mode != 2 && mode != 3
						&& connectionStartTime == 0) {
					connectionStartTime = System.currentTimeMillis();// reset
																		// connection
																		// start
																		// time
				}
				int response = m_HttpConn.getResponseCode();

				if (mode == 4 && progressDialog != null) {
					progressDialog.dismiss();
				}
				connectionStartTime = 0;// reset connection start time
				// Notification requests (mode 2) return null even on success because only reaching
				// the server matters; any non-200 status on an ad, image or form request leaves
				// the ad through loadMainApp, while a failed ping just returns null.
				if (mode == 2 || response != 200) {
					if (response != 200 && mode != 2 && mode != 3) {
						loadMainApp(96, false);
					}
					m_urlIn = null;
				} else {
					m_urlIn = m_HttpConn.getInputStream();// get input stream
															// for connection
					if (mode == 0) {
						// The server may return a new context header with the ad; it is kept in
						// the static field for the next ad request.
						try {
							if (conn.getHeaderField("X-CYLEREN-CONTEXT") != null) {
								cylerenContext = conn
										.getHeaderField("X-CYLEREN-CONTEXT");

							}
						} catch (Exception e) {

						}
					}
				}

			}
		} catch (Exception e) {
			// Every exception, such as an unknown host or a dropped connection, becomes a null
			// stream, so each caller has to handle null.
			m_urlIn = null;
		}
		return m_urlIn;
	}

	/**
	 * Escapes only space, '/', '-', ':', '<' and '>' and copies every other character, including
	 * '%', '&', '=' and '?'; for example "a b/c-d" becomes "a%20b%2Fc%2Dd", and an already escaped
	 * "%20" passes unchanged, so encoding a whole query a second time keeps its structure. A null
	 * input returns null.
	 */
	private static String urlEncode(String s) {
		if (null != s) {
			int i;
			char c;
			StringBuffer sb = new StringBuffer();

			for (i = 0; i < s.length(); i++) {
				c = s.charAt(i);
				switch (c) {
				case ' ':
					sb.append("%20");
					break;
				case '/':
					sb.append("%2F");
					break;
				case '-':
					sb.append("%2D");
					break;
				case ':':
					sb.append("%3A");
					break;
				case '<':
					sb.append("%3C");
					break;
				case '>':
					sb.append("%3E");
					break;
				default:
					sb.append(c);
					break;
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Adds optional parameters to adUrl and copies display settings from the config bundle into
	 * fields; each group has its own try block, so one failing lookup, such as a missing telephony
	 * value, skips only that parameter.
	 */
	private void appendUrlParams() {
		try {
			// "cca=0" and "csa=0" are sent only when the flag reads "false" in any letter case;
			// any other value sends nothing.
			if (cylerenConfigBundle.containsKey("clickToCallAds")
					&& cylerenConfigBundle.getString("clickToCallAds")
							.toLowerCase().equals("false")) {
				adUrl += "&cca=0";
			}
			if (cylerenConfigBundle.containsKey("clickToSmsAds")
					&& cylerenConfigBundle.getString("clickToSmsAds")
							.toLowerCase().equals("false")) {
				adUrl += "&csa=0";
			}
		} catch (Exception e) {
		}
		try {
			if (cylerenConfigBundle.containsKey("categoryId")) {
				adUrl += "&zc="
						+ urlEncode(cylerenConfigBundle.getString("categoryId"));
			}
		} catch (Exception e) {
		}
		try {
			if (cylerenConfigBundle.containsKey("cylerenJarParam")
					&& cylerenConfigBundle.getString("cylerenJarParam").trim()
							.length() > 0) {
				// The value is appended raw after '&', so it must already be in key=value form;
				// only the few characters urlEncode handles get escaped.
				adUrl += "&"
						+ urlEncode(cylerenConfigBundle
								.getString("cylerenJarParam"));
			}
		} catch (Exception e) {
		}
		// All settings below share one try block, so an exception, such as a non-numeric
		// minimumSessionTime or timeout, leaves every later setting in this block at its default.
		try {
			if (cylerenConfigBundle != null) {
				if (cylerenConfigBundle.containsKey("minimumSessionTime")) {
					adManager.minimumSessionTimeInSeconds = Integer
							.parseInt(cylerenConfigBundle.get(
									"minimumSessionTime").toString().trim());
				}
				if (cylerenConfigBundle.containsKey("mustSeeAdMsg")) {
					adManager.mustSeeAdMsg = cylerenConfigBundle.get(
							"mustSeeAdMsg").toString().trim();
				}
				// Missing showAt and viewMandatory keys get defaults here so later checks in
				// loadMainApp and showMandatoryDialog find a value.
				if (!cylerenConfigBundle.containsKey("showAt")) {
					cylerenConfigBundle.putString("showAt", "start");
				}
				if (!cylerenConfigBundle.containsKey("viewMandatory")) {
					cylerenConfigBundle.putString("viewMandatory", "false");
				}
				if (cylerenConfigBundle.containsKey("fetchDataMessage")) {
					fetchDataMessage = cylerenConfigBundle.get(
							"fetchDataMessage").toString();
				}
				if (cylerenConfigBundle.containsKey("adTitle")) {
					adTitle = cylerenConfigBundle.get("adTitle").toString();
				}
				bracketedTitle = "[" + adTitle + "]";
				if (cylerenConfigBundle.containsKey("timeout")) {
					timeoutSeconds = Integer.parseInt(cylerenConfigBundle.get(
							"timeout").toString());
				}
				if (cylerenConfigBundle.containsKey("cancelLabel")) {
					cancelLabel = cylerenConfigBundle.get("cancelLabel")
							.toString();
				}
				if (cylerenConfigBundle.containsKey("viewMandatoryMessage")) {
					mandatoryMessage = cylerenConfigBundle.get(
							"viewMandatoryMessage").toString();
				}
				if (cylerenConfigBundle.containsKey("viewMandatoryRetryLabel")) {
					retryLabel = cylerenConfigBundle.get(
							"viewMandatoryRetryLabel").toString();
				}
				if (cylerenConfigBundle.containsKey("viewMandatoryExitLabel")) {
					exitLabel = cylerenConfigBundle.get("viewMandatoryExitLabel")
							.toString();
				}

			}
		} catch (Exception e) {
		}
		// Device data follows: Android ID, network and SIM operator codes, GSM cell area code and
		// cell ID, language and the app's label.
		TelephonyManager tm = (TelephonyManager) adManager
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String androidId = Settings.Secure.getString(adManager.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				adUrl += "&aid=" + urlEncode(androidId);
			}
		} catch (Exception e) {

		}
		try {
			String networkOperator = tm.getNetworkOperator();
			if (networkOperator != null) {
				adUrl += "&no=" + urlEncode(networkOperator);
			}
		} catch (Exception e) {

		}
		try {
			String simOperator = tm.getSimOperator();
			if (simOperator != null) {
				adUrl += "&so=" + urlEncode(simOperator);
			}
		} catch (Exception e) {

		}
		try {
			// Cell location is added only when locationAds is "true" and the phone is GSM; a value
			// of -1 means unknown and is not sent.
			if (cylerenConfigBundle.containsKey("locationAds")
					&& cylerenConfigBundle.getString("locationAds")
							.toLowerCase().equals("true")
					&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				int lac = ((GsmCellLocation) tm.getCellLocation()).getLac();
				if (lac != -1) {
					adUrl += "&lac=" + urlEncode("" + lac);
				}
			}
		} catch (Exception e) {

		}
		try {
			if (cylerenConfigBundle.containsKey("locationAds")
					&& cylerenConfigBundle.getString("locationAds")
							.toLowerCase().equals("true")
					&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				int cid = ((GsmCellLocation) tm.getCellLocation()).getCid();
				if (cid != -1) {
					adUrl += "&ce=" + urlEncode("" + cid);
				}
			}
		} catch (Exception e) {

		}
		try {
			String lang = Locale.getDefault().getLanguage();
			if (lang != null) {
				adUrl += "&lc=" + urlEncode(lang);
			}
		} catch (Exception e) {

		}
		try {
			PackageManager packageManager = context.getPackageManager();
			String applicationName = (String) packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).loadLabel(packageManager);
			if (applicationName != null) {
				adUrl += "&mn=" + urlEncode(applicationName);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Text renders are set up on the spot by loadRender, image and video renders only raise flags
	 * that timerThread acts on, and a form render only sets formShowing.
	 */
	private void showRender(int r) {
		try {
			previousRenderIndex = currentRenderIndex;
			currentRenderIndex = r;
			// Every non-form render clears the previous media, ready flags, list selection and
			// timers; a form keeps them so dismissForm can return to the earlier render unchanged.
			if (!hashTableOfRender[r].get("type").equals("form")) {
				// image not required
				if (image != null) {
					image = null;
				}
				// reset the video before the UI thread may create the next one
				if (videoView != null) {

					videoView = null;
				}
				renderPending = true;
				formShowing = false;
				// set show ad to false
				adLoaded = false;
				imageReady = false;
				videoReady = false;
				renderDone = false;
				adManager.actionListSelected = false;
				stopTimer();
			}
			// render type is video
			if (hashTableOfRender[r].get("type").equals("video")) {

				// The duration comes from the current ad entry, not from the render, so all
				// renders of one ad share the same limit.
				videoDuration = -1;
				if (hashTableOfAdvs[currentAdvIndex].containsKey("display-duration")) {
					videoDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
							.get("display-duration"))).intValue();
				}

				displayState = SHOW_VIDEO_PAGE;
				videoPending = true;
			}
			// render type is image
			else if (hashTableOfRender[r].get("type").equals("image")) {
				try {
					displayState = SHOW_IMAGE_PAGE;

					imageDuration = -1;
					if (hashTableOfAdvs[currentAdvIndex].containsKey("display-duration")) {
						imageDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
								.get("display-duration"))).intValue();
					}
					Hashtable style = null;
					// The image background comes only from the ad entry's style; a missing style
					// or colour falls back to black. parseColor gets "#" plus the stored value, so
					// "FF0000" gives red, and an invalid value throws and leaves the ad.
					if (hashTableOfAdvs[currentAdvIndex].containsKey("style")) {
						int styleIndex = ((Integer) (hashTableOfAdvs[currentAdvIndex]
								.get("style"))).intValue();
						style = hashTableOfStyle[styleIndex];
					}

					if (style != null) {
						if (style.containsKey("background-color")) {
							imageBackgroundColor = Color.parseColor("#"
									+ style.get("background-color").toString());
						} else {
							imageBackgroundColor = Color.BLACK;
						}
					} else {
						imageBackgroundColor = Color.BLACK;
					}
					imageLoadPending = true;

				} catch (Exception e) {
					loadMainApp(98, false);
				}

			}
			// render type is text
			else if (hashTableOfRender[r].get("type").equals("text")) {
				loadRender(r);
			} else if (hashTableOfRender[r].get("type").equals("form")) {

				formShowing = true;
			}
		} catch (Exception e) {
			// Out-of-range indices or a render without "type" end up here and leave the ad.
			loadMainApp(1100, false);
		}

	}

	/**
	 * Requests each notify-once URL in turn as a mode 2 GET on the calling thread, so it blocks
	 * until every server answers or fails; callers do the once-only bookkeeping.
	 */
	private void fireNotifyOnce(Hashtable notifyOnce) {

		String urlStr[] = (String[]) notifyOnce.get("notify-once");
		for (int i = 0; i < urlStr.length; i++) {
			requestUrl(urlStr[i].trim(), 2);
		}

	}

	private void parseResponse(byte[] b) {
		// Decoded with the platform default charset.
		String jSonStr = new String(b);
		// An empty body leaves the ad unless the ad activity was forced and this is not the exit
		// instance.
		if (jSonStr.trim().length() == 0) {
			if (!cylerenAdManagerActivityForced || adManager != null
					&& adManager.runExitInstance) {
				loadMainApp(99, false);
			}
		} else {
			parseAdJson(jSonStr);
			if (hashTableOfAction != null) {
				if (hashTableOfAction.length > 0) {
					// The notified flags are rebuilt to match the new tables, so a freshly parsed
					// ad fires its notify-once URLs again.
					actionNotified = new boolean[hashTableOfAction.length];
					for (int i = 0; i < actionNotified.length; i++) {
						actionNotified[i] = false;
					}
				}
			}
			if (hashTableOfRender != null) {
				if (hashTableOfRender.length > 0) {
					renderNotified = new boolean[hashTableOfRender.length];
					for (int i = 0; i < renderNotified.length; i++) {
						renderNotified[i] = false;
					}
				}
			}
			// Only the ad entry at currentAdvIndex is started: a render index is shown, while an
			// action index is run and the ad is left right away; an entry with neither key starts
			// nothing.
			if (hashTableOfAdvs[currentAdvIndex].containsKey("render")) {
				showRender(((Integer) hashTableOfAdvs[currentAdvIndex]
						.get("render")).intValue());
			} else if (hashTableOfAdvs[currentAdvIndex].containsKey("action")) {
				executeAction(((Integer) hashTableOfAdvs[currentAdvIndex]
						.get("action")).intValue());
				loadMainApp(2500, false);
			}
		}
	}

	/**
	 * Splits on the literal separator text (not a regular expression) and trims every piece;
	 * "bold, italic" gives ["bold","italic"], a trailing separator gives a last empty piece, and
	 * text without the separator gives one element.
	 */
	private static String[] splitString(String stringToSplit, String regex) {
		Vector v = new Vector();
		int index = stringToSplit.indexOf(regex);
		while (index >= 0) {
			v.addElement(stringToSplit.substring(0, index));
			stringToSplit = stringToSplit.substring(index + regex.length());
			index = stringToSplit.indexOf(regex);
		}
		v.addElement(stringToSplit);
		String splitString[] = new String[v.size()];
		if (v.size() > 0) {
			for (int d = 0; d < v.size(); d++) {
				splitString[d] = ((String) v.elementAt(d)).trim();
			}
		}
		return splitString;
	}

	/**
	 * The timer thread is created only once; later calls only raise fetchPending so the running
	 * thread fetches again on its next pass.
	 */
	final void startLoading() {
		if (timerThread == null) {
			timerThread = new Thread(this);
			timerThread.start();
		}
		fetchPending = true;
	}

	private void loadRender(int r) {
		try {
			// Prepares a text render: reads its duration and colours, wraps the text into lines
			// and marks the text visible for onDraw.
			textDuration = -1;

			if (hashTableOfAdvs[currentAdvIndex].containsKey("display-duration")) {
				textDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
						.get("display-duration"))).intValue();
			}
			Hashtable renderStyle = null;
			Hashtable advStyle = null;
			if (hashTableOfRender[r].containsKey("style")) {
				int styleIndex = ((Integer) (hashTableOfRender[r].get("style")))
						.intValue();
				renderStyle = hashTableOfStyle[styleIndex];
			}
			if (hashTableOfAdvs[currentAdvIndex].containsKey("style")) {
				int styleIndex = ((Integer) (hashTableOfAdvs[currentAdvIndex]
						.get("style"))).intValue();
				advStyle = hashTableOfStyle[styleIndex];
			}
			hashTableOfRender[r].get("data");

			// The render's own style sets all three colours and the typeface; each missing colour
			// falls back to black or white.
			if (renderStyle != null) {
				if (renderStyle.containsKey("background-color")) {
					backgroundColor = Color.parseColor("#"
							+ renderStyle.get("background-color").toString());
				} else {
					backgroundColor = Color.BLACK;
				}
				if (renderStyle.containsKey("foreground-color")) {
					foregroundColor = Color.parseColor("#"
							+ renderStyle.get("foreground-color").toString());
				} else {
					foregroundColor = Color.WHITE;
				}
				if (renderStyle.containsKey("highlight-color")) {
					highlightColor = Color.parseColor("#"
							+ renderStyle.get("highlight-color").toString());
				} else {
					highlightColor = Color.WHITE;
				}
				if (renderStyle.containsKey("font-style")) {
					String font = renderStyle.get("font-style").toString();

					if (font.toLowerCase().equals("bold".toLowerCase())) {
						typeface = Typeface.defaultFromStyle(Typeface.BOLD);
					} else if (font.toLowerCase().equals("italic".toLowerCase())) {
						typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
					} else {
						// Flags are ORed from left to right, so "bold,italic" gives BOLD|ITALIC,
						// which is BOLD_ITALIC; words other than bold and italic add 0.
						String temp[] = splitString(font, ",");
						int style = 0;
						for (int i = 0; i < temp.length; i++) {
							int currentStyle = 0;
							if (temp[i].toLowerCase().equals("bold")) {
								currentStyle = Typeface.BOLD;
							}
							if (temp[i].toLowerCase().equals("italic")) {
								currentStyle = Typeface.ITALIC;
							}
							if (i != 0) {
								currentStyle = currentStyle | style;
							}
							style = currentStyle;
						}
						typeface = Typeface.defaultFromStyle(style);

					}
				}
			}
			// An ad-level style overrides only the background, and sets it to black when that
			// style lacks background-color, even if the render style set one.
			if (advStyle != null) {
				if (advStyle.containsKey("background-color")) {
					backgroundColor = Color.parseColor("#"
							+ advStyle.get("background-color").toString());
				} else {
					backgroundColor = Color.BLACK;
				}
			}
			// The start time is taken only after the style is parsed, so the display-duration
			// countdown starts once the text is ready to draw.
			textStartTime = System.currentTimeMillis();
			textData = hashTableOfRender[r].get("data").toString();
			textLines = wrapText(textData);
			textVisible = true;
		} catch (Exception e) {
			loadMainApp(4, false);
		}
	}

	private void drawLoadingText(String msg) {

		// loadingDots steps 1,2,3,4,0,1,... and the checks below turn that into 1,2,3,4,4 dots, a
		// five-frame cycle with the longest form shown twice; the text is centred on the message
		// without dots, so the dots grow to the right.
		if (!mandatoryDialogShown) {
			if (loadingDots < 4) {
				loadingDots++;
			} else {
				loadingDots = 0;
			}

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(25f);
			paint.setTextAlign(Paint.Align.LEFT);
			if (loadingDots % 4 == 0) {

				canvas.drawText(msg + "....", (screenWidth / 2)
						- (paint.measureText(msg) / 2f), (screenHeight / 2)
						- (paint.getTextSize() / 2f), paint);

			} else if (loadingDots % 3 == 0) {

				canvas.drawText(msg + "...", (screenWidth / 2)
						- (paint.measureText(msg) / 2f), (screenHeight / 2)
						- (paint.getTextSize() / 2f), paint);
			} else if (loadingDots % 2 == 0) {
				canvas.drawText(msg + "..", (screenWidth / 2)
						- (paint.measureText(msg) / 2f), (screenHeight / 2)
						- (paint.getTextSize() / 2f), paint);
			} else {
				canvas.drawText(msg + ".", (screenWidth / 2)
						- (paint.measureText(msg) / 2f), (screenHeight / 2)
						- (paint.getTextSize() / 2f), paint);
			}
		}
	}

	/**
	 * Same as fireNotifyOnce but for the "notify" list, which is fired on every call with no
	 * bookkeeping.
	 */
	private void fireNotify(Hashtable st) {
		String urlStr[] = (String[]) st.get("notify");

		for (int i = 0; i < urlStr.length; i++) {
			requestUrl(urlStr[i].trim(), 2);
		}
	}

	/**
	 * Downloads the ad body once per key and keeps the raw bytes in the static cache; a key
	 * already present returns true with no request, which is why loadMainApp removes the appId
	 * entry before a later fetch. Returns false on a null stream or a read error.
	 */
	private boolean cacheAd(String url, String appId) {
		boolean success = true;
		InputStream m_urlIn = null;
		try {

			String zId = appId;
			if (cache.containsKey(zId)) {
				return success;
			}
			m_urlIn = requestUrl(url, 0);
			if (m_urlIn != null) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] m_byte = new byte[1024];
					while (true) {
						int len = m_urlIn.read(m_byte);
						if (len == -1)
							break;
						bos.write(m_byte, 0, len);
					}
					byte[] b = bos.toByteArray();
					cache.put(zId, b);
				} catch (Exception e) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			m_urlIn = null;
			success = false;
		} finally {
			// A failure while closing also returns false, even though the bytes may already be
			// cached.
			if (m_urlIn != null) {
				try {
					m_urlIn.close();
				} catch (IOException e) {
					success = false;
				}
			}
		}
		if (success) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * fire action-notify-once
	 */
	private void fireActionNotifyOnce() {
		// Works on currentActionIndex, so executeAction must set it before any action reaches
		// here; actionNotified must already have been built by parseResponse.
		if (hashTableOfAction[currentActionIndex].containsKey("notify-once")) {

			if (actionNotified[currentActionIndex] == false) {
				fireNotifyOnce(hashTableOfAction[currentActionIndex]);

				actionNotified[currentActionIndex] = true;
			}

		}
	}

	private void sendSms(int actionIndex) {
		try {
			// Notify-once URLs fire first; then the SMS app opens addressed to the action's data
			// with its detail as the prefilled text, and the user still sends the message.
			fireActionNotifyOnce();
		
			String msgBody = hashTableOfAction[actionIndex].get("detail")
					.toString();
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"
							+ Uri.encode(hashTableOfAction[actionIndex]
									.get("data").toString())));
			smsIntent.putExtra("sms_body", msgBody);
			adManager.startActivity(smsIntent);
		} catch (Exception e) {
		}
	}

	private void setInputConstraints(String inputConstraintType) {
		// Matches case-insensitively and stores the result in the shared inputType field, which
		// showForm reads right after calling, so each text field must set it just before its
		// EditText is built. "phonenumber" maps to plain numeric input and an empty or unknown
		// value to text.
		if (inputConstraintType.toLowerCase().equals("any".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_TEXT;
		} else if (inputConstraintType.toLowerCase().equals(
				"email".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (inputConstraintType.toLowerCase().equals(
				"numeric".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		} else if (inputConstraintType.toLowerCase().equals(
				"phonenumber".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		} else if (inputConstraintType.toLowerCase().equals(
				"url".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if (inputConstraintType.toLowerCase().equals(
				"decimal".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}

		else if (inputConstraintType.toLowerCase().equals(
				"password".toLowerCase())) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else {
			inputType = InputType.TYPE_CLASS_TEXT;
		}
	}

	/**
	 * fire render-notify
	 */
	private void fireRenderNotify() {

		// Fires the current render's notify list every time it is called; timerThread calls it
		// when notifyPending is set.
		if (hashTableOfRender[currentRenderIndex].containsKey("notify")) {

			fireNotify(hashTableOfRender[currentRenderIndex]);

		}
	}

	private void executeAction(int actionIndex) {

		try {
			// Stored first because the notify helpers read currentActionIndex rather than the
			// parameter.
			currentActionIndex = actionIndex;
			String actionType = hashTableOfAction[actionIndex].get("type")
					.toString();
			// A voice call fires notify-once and notify URLs, then opens the dialer with the
			// number filled in; the call itself is left to the user.
			if (actionType.toLowerCase().equals("voice call".toLowerCase())) {

				try {

					fireActionNotifyOnce();

					if (hashTableOfAction[currentActionIndex]
							.containsKey("notify")) {

						fireNotify(hashTableOfAction[currentActionIndex]);

					}
					adManager.startActivityForResult(new Intent(
							"android.intent.action.DIAL", Uri.parse("tel:"
									+ hashTableOfAction[actionIndex]
											.get("data").toString())), 1);

				}

				catch (Exception e) {
					loadMainApp(7, false);
				}
			} else if (actionType.toLowerCase().equals("sms".toLowerCase())) {
				// sms action
				sendSms(actionIndex);

			} else if (actionType.toLowerCase().equals("wap".toLowerCase())) {
				// The data field is opened as a URI with a VIEW intent; no notify URLs are fired
				// for this type.
				try {
					// wap/browse action
					Uri u = Uri.parse(hashTableOfAction[actionIndex]
							.get("data").toString());
					Intent i = new Intent("android.intent.action.VIEW", u);
					adManager.startActivity(i);
				} catch (Exception e) {
					loadMainApp(8, false);
				}
			} else if (actionType.toLowerCase().equals("ping".toLowerCase())
					&& hashTableOfAction[actionIndex].containsKey("data")) {
				// A ping needs a data key; unknown types and a ping without data do nothing. The
				// server reply is shown in a toast, with "Thank You" when the stream is null or
				// the body empty, and any read error is swallowed by the outer catch.
				String pingUrl = hashTableOfAction[actionIndex].get("data")
						.toString().trim();
				fireActionNotifyOnce();
				InputStream m_urlIn = requestUrl(pingUrl, 3);
				String pingBody = "Thank You";
				if (m_urlIn != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] m_byte = new byte[1024];
					while (true) {
						int len = m_urlIn.read(m_byte);
						if (len == -1)
							break;
						bos.write(m_byte, 0, len);
					}
					byte[] b = bos.toByteArray();
					m_urlIn.close();
					if (b.length != 0) {
						pingBody = new String(b);
					}
				}
				// the ping may run on the fetch thread, which has no Looper for a Toast
				final String pingReply = pingBody;
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, pingReply, Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (Exception e) {
		}
	}

	private String[] wrapText(String input) {

		String wrappedText[] = null;
		// Lines are fitted to the shorter screen side so wrapping gives the same result in either
		// orientation.
		int w = 0;
		if (screenWidth < screenHeight) {
			w = screenWidth;
		} else if (screenWidth > screenHeight) {
			w = screenHeight;
		}
		paint.setTypeface(typeface);
		paint.setTextSize(25f);
		StringBuffer wordBuffer = new StringBuffer();
		input = input.replaceAll("\r\n|\r|\n", " ");
		// Line slots equal the total text width divided by w, plus five; text 1000 pixels wide
		// with w 480 gives 1000/480 + 5, so 7 slots, and wrapping stops silently once the slots
		// run out.
		int textLength = (int) (paint.measureText(input) / w + 5);
		String textWrappedBuffer[] = new String[textLength];
		byte wrappedLine = 0;
		int j, m;
		j = m = 0;
		int sum = 0, k;
		k = 0;
		try {
			// Each word keeps its trailing space and is measured when a space or the last
			// character is reached; '*' is dropped. If the running width plus the word reaches w,
			// the word opens a new line and the width restarts at the word's size, so with w 480,
			// a running 400 and a 100-pixel word, the next line starts at 100.
			for (int i = 0; i < input.length(); i++) {
				if (input.charAt(i) != '\n' && input.charAt(i) != '\r'
						&& input.charAt(i) != '*') {
					wordBuffer.append(input.charAt(i) + "");
					if (input.charAt(i) == ' ' || i == input.length() - 1) {
						if (sum + paint.measureText(wordBuffer.toString()) >= w) {
							sum = (int) paint.measureText(wordBuffer
									.toString());
							wrappedLine++;
							if (wrappedLine >= textWrappedBuffer.length) {
								break;
							}
							if (textWrappedBuffer[wrappedLine] != null) {
								textWrappedBuffer[wrappedLine] += wordBuffer
										.toString();
							} else {
								textWrappedBuffer[wrappedLine] = wordBuffer
										.toString();
							}
						} else {
							sum = (int) (sum + paint.measureText(wordBuffer
									.toString()));
							if (textWrappedBuffer[wrappedLine] != null) {
								textWrappedBuffer[wrappedLine] += wordBuffer;
							} else {
								textWrappedBuffer[wrappedLine] = wordBuffer
										.toString();
							}
						}
						wordBuffer.delete(0, wordBuffer.length());
					}
				}
			}
			// If the very first word already overflows, slot 0 stays null; counting and copying
			// only non-null slots closes such gaps.
			for (k = 0; k < textWrappedBuffer.length; k++) {
				if (textWrappedBuffer[k] != null) {
					j++;
				}
			}
			wrappedText = new String[j];
			j = 0;
			for (m = 0; m < textWrappedBuffer.length; m++) {
				if (textWrappedBuffer[m] != null) {
					wrappedText[j] = textWrappedBuffer[m];
					j++;
				}
			}
		} catch (Exception e) {
			// The error leaves the ad and the method returns null.
			loadMainApp(5, false);
		}
		return wrappedText;
	}

	/**
	 * fire render-notify-once on first load of all renders
	 */
	final void fireRenderNotifyOnce() {
		// Fires the current render's notify-once URLs the first time it is shown after a parse and
		// marks it so later visits skip them.
		if (hashTableOfRender[currentRenderIndex].containsKey("notify-once")) {

			if (renderNotified[currentRenderIndex] == false) {
				fireNotifyOnce(hashTableOfRender[currentRenderIndex]);
				renderNotified[currentRenderIndex] = true;
			}

		}
	}

	private void parseAdJson(String jSonStr) {

		// Converts the top-level arrays style, render, action, menu and advs into Hashtable
		// arrays; other keys are ignored. Each section has its own catch, so a broken menu still
		// leaves styles and renders in place, though loadMainApp is still called. Values stay as
		// the JSON library returned them, and later code casts index fields to Integer.
		try {

			JSONObject jobj = new JSONObject(jSonStr);

			JSONArray menu = null;
			JSONArray action = null;
			JSONArray render = null;
			JSONArray style = null;
			JSONArray advs = null;

			Iterator sections = jobj.keys();
			while (sections.hasNext()) {
				String key = (String) sections.next();

				if (key.equals("style")) {
					style = jobj.getJSONArray("style");
				} else if (key.equals("render")) {

					render = jobj.getJSONArray("render");

				} else if (key.equals("action")) {
					action = jobj.getJSONArray("action");

				}

				else if (key.equals("menu")) {
					menu = jobj.getJSONArray("menu");

				} else if (key.equals("advs")) {
					advs = jobj.getJSONArray("advs");

				}

			}

			JSONObject styleObj[];
			if (style != null) {
				try {
					styleObj = new JSONObject[style.length()];
					hashTableOfStyle = new Hashtable[style.length()];
					for (int i = 0; i < style.length(); i++) {
						styleObj[i] = (JSONObject) style.get(i);
						hashTableOfStyle[i] = new Hashtable();
						if (styleObj[i] != null) {
							Iterator it = styleObj[i].keys();
							while (it.hasNext()) {
								String key = (String) it.next();

								hashTableOfStyle[i].put(key,
										styleObj[i].get(key));

							}
						}
					}
				}

				catch (Exception e) {
					loadMainApp(10, false);
				}
			}

			JSONObject renderObj[];

			if (render != null) {
				try {
					renderObj = new JSONObject[render.length()];
					hashTableOfRender = new Hashtable[render.length()];
					// These holders live outside the loop and are set back to null after use, so
					// one render's lists never carry over into the next render.
					JSONArray formElements = null;
					JSONArray notifyOnce = null;
					JSONArray notify = null;

					for (int i = 0; i < render.length(); i++) {
						renderObj[i] = (JSONObject) render.get(i);
						hashTableOfRender[i] = new Hashtable();
						if (renderObj[i] != null) {
							Iterator it = renderObj[i].keys();
							while (it.hasNext()) {
								String key = (String) it.next();

								if (key.equals("form-elements")) {
									formElements = renderObj[i]
											.getJSONArray("form-elements");
								} else if (key.equals("notify-once")) {
									notifyOnce = renderObj[i]
											.getJSONArray("notify-once");
								} else if (key.equals("notify")) {
									notify = renderObj[i]
											.getJSONArray("notify");
								}

								else {
									hashTableOfRender[i].put(key,
											renderObj[i].get(key));
								}

							}
						}
						// Every form element becomes a Hashtable, and its element-data list
						// becomes a String[] of choices that showForm and extractInputFormData
						// read.
						JSONArray elementData = null;
						if (formElements != null) {
							JSONObject formObj[] = new JSONObject[formElements
									.length()];
							Hashtable hashTableOfFormElements[] = new Hashtable[formElements
									.length()];

							for (int j = 0; j < formElements.length(); j++) {
								formObj[j] = (JSONObject) formElements.get(j);
								hashTableOfFormElements[j] = new Hashtable();
								if (formObj[j] != null) {
									Iterator itForm = formObj[j].keys();

									while (itForm.hasNext()) {
										String key = (String) itForm.next();
										if (key.equals("element-data")) {
											elementData = formObj[j]
													.getJSONArray("element-data");
										} else {
											hashTableOfFormElements[j].put(key,
													formObj[j].get(key));
										}
									}
									if (elementData != null) {
										String[] selectData = new String[elementData
												.length()];
										for (int k = 0; k < selectData.length; k++) {
											selectData[k] = (String) elementData
													.get(k);
										}
										hashTableOfFormElements[j].put(
												"element-data", selectData);
										elementData = null;
									}

								}

							}
							// put form elements in hashtable of render
							hashTableOfRender[i].put("form-elements",
									hashTableOfFormElements);
							formElements = null;
						}

						// Notify lists are stored as String[] under their own keys, the form
						// fireNotify and fireNotifyOnce expect.
						if (notifyOnce != null) {

							String urlToCall[] = new String[notifyOnce.length()];
							for (int k = 0; k < urlToCall.length; k++) {
								urlToCall[k] = (String) notifyOnce.get(k);
							}
							// put urls in hashtable of render
							hashTableOfRender[i].put("notify-once", urlToCall);
							notifyOnce = null;
						}

						if (notify != null) {

							String urlToCall[] = new String[notify.length()];
							for (int k = 0; k < urlToCall.length; k++) {
								urlToCall[k] = (String) notify.get(k);
							}
							// put urls in hashtable of render
							hashTableOfRender[i].put("notify", urlToCall);
							notify = null;
						}

					}
				} catch (Exception e) {
					loadMainApp(11, false);
				}
			}

			JSONObject actionObj[];
			if (action != null) {
				try {
					actionObj = new JSONObject[action.length()];
					hashTableOfAction = new Hashtable[action.length()];
					JSONArray notifyOnce = null;
					JSONArray notify = null;

					for (int i = 0; i < action.length(); i++) {
						actionObj[i] = (JSONObject) action.get(i);
						hashTableOfAction[i] = new Hashtable();
						if (actionObj[i] != null) {
							Iterator it = actionObj[i].keys();
							while (it.hasNext()) {
								String key = (String) it.next();

								if (key.equals("notify-once")) {
									notifyOnce = actionObj[i]
											.getJSONArray("notify-once");
								} else if (key.equals("notify")) {
									notify = actionObj[i]
											.getJSONArray("notify");
								} else {
									hashTableOfAction[i].put(key,
											actionObj[i].get(key));
								}

							}
							if (notifyOnce != null) {

								String urlToCall[] = new String[notifyOnce
										.length()];
								for (int k = 0; k < urlToCall.length; k++) {
									urlToCall[k] = (String) notifyOnce.get(k);
								}
								// put urls in hashtable of action
								hashTableOfAction[i].put("notify-once",
										urlToCall);
								notifyOnce = null;
							}

							if (notify != null) {

								String urlToCall[] = new String[notify.length()];
								for (int k = 0; k < urlToCall.length; k++) {
									urlToCall[k] = (String) notify.get(k);
								}
								// put urls in hashtable of action
								hashTableOfAction[i].put("notify", urlToCall);
								notify = null;
							}

						}
					}
				} catch (Exception e) {
					loadMainApp(12, false);
				}
			}

			// Each menu is itself an array, giving hashTableOfMenu[menu][item]; an item holds an
			// action or render index that executeMenuItems reads.
			JSONArray menuObj[];
			if (menu != null) {
				try {
					menuObj = new JSONArray[menu.length()];
					hashTableOfMenu = new Hashtable[menu.length()][];
					for (int i = 0; i < menu.length(); i++) {
						menuObj[i] = (JSONArray) menu.get(i);
						if (menuObj[i] != null) {
							JSONObject[] items = new JSONObject[menuObj[i]
									.length()];
							hashTableOfMenu[i] = new Hashtable[menuObj[i]
									.length()];
							for (int itIndex = 0; itIndex < menuObj[i].length(); itIndex++) {
								items[itIndex] = (JSONObject) menuObj[i]
										.get(itIndex);
								hashTableOfMenu[i][itIndex] = new Hashtable();
								Iterator keys = items[itIndex].keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									hashTableOfMenu[i][itIndex].put(key,
											items[itIndex].get(key));
								}
							}
						}

					}
				} catch (Exception e) {

					loadMainApp(13, false);

				}
			}

			JSONObject advsObj[];

			if (advs != null) {
				try {

					advsObj = new JSONObject[advs.length()];
					hashTableOfAdvs = new Hashtable[advs.length()];
					for (int i = 0; i < advs.length(); i++) {
						advsObj[i] = (JSONObject) advs.get(i);
						hashTableOfAdvs[i] = new Hashtable();
						if (advsObj[i] != null) {
							Iterator it = advsObj[i].keys();
							JSONArray keyArray = null;
							JSONArray notify = null;
							JSONArray timeOutNotify = null;
							JSONArray notifyOnce = null;

							while (it.hasNext()) {
								String key = (String) it.next();

								if (key.equals("key")) {
									keyArray = advsObj[i].getJSONArray("key");
								} else if (key.equals("notify-once")) {
									notifyOnce = advsObj[i]
											.getJSONArray("notify-once");
								} else if (key.equals("notify")) {
									notify = advsObj[i].getJSONArray("notify");
								} else if (key.equals("timeout-notify")) {
									timeOutNotify = advsObj[i]
											.getJSONArray("timeout-notify");
								} else {
									hashTableOfAdvs[i].put(key,
											advsObj[i].get(key));
								}
							}

							// The ad entry's "key" list becomes a Hashtable[] stored under the
							// same key.
							if (keyArray != null) {
								JSONObject keysObj[] = new JSONObject[keyArray
										.length()];
								Hashtable hashTableOfKeys[] = new Hashtable[keyArray
										.length()];

								for (int index = 0; index < keyArray.length(); index++) {
									keysObj[index] = (JSONObject) keyArray
											.get(index);
									hashTableOfKeys[index] = new Hashtable();
									if (keysObj[index] != null) {
										Iterator itKeys = keysObj[index].keys();

										while (itKeys.hasNext()) {
											String key = (String) itKeys.next();

											hashTableOfKeys[index]
													.put(key, keysObj[index]
															.get(key));

										}
									}

								}
								// put key in hashtable of advs
								hashTableOfAdvs[i].put("key", hashTableOfKeys);
							}

							if (notifyOnce != null) {

								String urlToCall[] = new String[notifyOnce
										.length()];
								for (int k = 0; k < urlToCall.length; k++) {
									urlToCall[k] = (String) notifyOnce.get(k);
								}
								// put urls in hashtable of advs
								hashTableOfAdvs[i]
										.put("notify-once", urlToCall);
							}

							if (notify != null) {

								String urlToCall[] = new String[notify.length()];
								for (int k = 0; k < urlToCall.length; k++) {
									urlToCall[k] = (String) notify.get(k);
								}
								// put urls in hashtable of advs
								hashTableOfAdvs[i].put("notify", urlToCall);
							}

							// timeout-notify URLs are kept separately and fired by runThread when
							// the display duration runs out.
							if (timeOutNotify != null) {

								String urlToCall[] = new String[timeOutNotify
										.length()];
								for (int k = 0; k < urlToCall.length; k++) {
									urlToCall[k] = (String) timeOutNotify.get(k);
								}
								// put urls in hashtable of advs
								hashTableOfAdvs[i].put("timeout-notify",
										urlToCall);
							}

						}
					}

				} catch (Exception e) {

					loadMainApp(14, false);

				}
			}

		} catch (Exception e) {
			loadMainApp(15, false);
		}
	}

	private void drawTextLines() {
		try {
			// The timeout check runs on every draw, so a display-duration of 5 trips once more
			// than 5000 ms have passed since textStartTime.
			if (!timeoutReached) {
				if (textDuration != -1
						&& textStartTime != 0
						&& ((System.currentTimeMillis() - textStartTime) > (1000 * textDuration))) {
					timeoutReached = true;
				}
			}
			paint.setTypeface(typeface);
			// Lines are 30 pixels apart (size 25 plus 5) and the block is centred: on a screen 800
			// high with three lines the block is 90 tall, so the tops are 355, 385 and 415; each
			// highlight box is 25 high and the baseline sits 20 below its top.
			for (int i = 0; i < textLines.length; i++) {
				paint.setAntiAlias(true);
				paint.setColor(highlightColor);
				paint.setTextSize(25f);
				paint.setTextAlign(Paint.Align.LEFT);

				canvas.drawRect((screenWidth / 2)
						- (paint.measureText(textLines[i]) / 2f),
						(screenHeight / 2)
								- (((textLines.length * (paint.getTextSize() + 5)) / 2f))
								+ (i * (paint.getTextSize() + 5)),
						(screenWidth / 2) - (paint.measureText(textLines[i])
								/ 2f) + (paint.measureText(textLines[i])),
						(screenHeight / 2)
								- (((textLines.length * (paint.getTextSize() + 5)) / 2f))
								+ (i * (paint.getTextSize() + 5))
								+ paint.getTextSize(), paint);
				paint.setColor(foregroundColor);

				canvas.drawText(textLines[i], (screenWidth / 2)
						- (paint.measureText(textLines[i]) / 2f),
						(screenHeight / 2)
								- (((textLines.length * (paint.getTextSize() + 5)) / 2f))
								+ (i * (paint.getTextSize() + 5))
								+ paint.getTextSize() - 5f, paint);
			}
		} catch (Exception e) {
			loadMainApp(2, false);
		}
	}

	private void drawTitleBar() {

		// The grey bar is 35 pixels tall (text size 25 plus 10) with the bracketed title centred
		// and its baseline at 26.
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(25f);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawRect(0, 0, screenWidth, paint.getTextSize() + 10, paint);
		paint.setColor(Color.BLACK);

		canvas.drawText(bracketedTitle,
				(screenWidth / 2) - (paint.measureText(bracketedTitle) / 2f), 1
						+ paint.getTextSize(), paint);
	}

	/**
	 * thread used to fetch the ad, load its media and redraw the view
	 */
	@Override
	public void run() {
		try {
			while (startThread) {

				// Only runThread acts on a timeout, so the timeout-notify URLs are fired once per
				// timeout before the ad is left.
				if (Thread.currentThread() == runThread && timeoutReached) {
					Hashtable advs = hashTableOfAdvs[currentAdvIndex];
					if (advs.containsKey("timeout-notify")) {
						String urlStr[] = (String[]) advs.get("timeout-notify");
						for (int i = 0; i < urlStr.length; i++) {
							requestUrl(urlStr[i].trim(), 2);
						}
					}
					timeoutReached = false;
					loadMainApp(97, false);
				}
				handler.post(refreshTask);
				// All network work happens on timerThread, keeping it off the UI thread and off
				// the redraw loop.
				if (Thread.currentThread() == timerThread) {
					if (fetchPending) {
						if (cylerenConfigBundle.containsKey("appId")) {
							zoneId = cylerenConfigBundle.get("appId").toString();
							// The appId is sent twice: as zoneid in the body and, through zoneId,
							// after '?' in the URL.
							String connectUrl = adUrl + "&showat=" + urlEncode(showAt) + "&zoneid=" + urlEncode(cylerenConfigBundle.get("appId").toString());
							
							boolean adAvailable = cacheAd(connectUrl, cylerenConfigBundle.get("appId").toString());
									
							// Only a failed start ad counts as a mandatory failure;
							// showMandatoryDialog then chooses between the retry dialog and the
							// main app.
							if (showAt.equals("start") && adAvailable == false) {
								mandatoryFailed = true;
							}
							if (adAvailable) {

								byte[] b = (byte[]) cache.get(cylerenConfigBundle
										.get("appId").toString());

								parseResponse(b);
							}
						} else {
							loadMainApp(100, false);
						}
						// Cleared after the attempt whether it worked or not, so a retry has to
						// call startLoading again.
						fetchPending = false;
					}

					if (imageLoadPending) {
						// Notify-once URLs fire before the download; the plain notify URLs wait
						// for notifyPending after a successful decode.
						fireRenderNotifyOnce();
						try {
							InputStream m_input = requestUrl(
									hashTableOfRender[currentRenderIndex]
											.get("data").toString().trim(),
									1);

							image = BitmapFactory.decodeStream(m_input);
							m_input.close();

							// fails with an exception when the image could not be decoded
							image.getHeight();

							image.getWidth();

							notifyPending = true;
							imageReady = true;
							imageStartTime = System.currentTimeMillis();
						} catch (Exception e) {
							loadMainApp(9, false);

						}
						imageLoadPending = false;
					}

					// The video is bound only after the UI side has created videoView, so this
					// check can stay true and wait across several passes.
					if (videoPending && videoView != null) {
						fireRenderNotifyOnce();
						try {
							videoView.setVideoURI(Uri
									.parse(hashTableOfRender[currentRenderIndex]
											.get("data").toString().trim()));

							videoView.requestFocus();
							videoView.setOnCompletionListener(this);
							videoView.setOnPreparedListener(this);
							videoView.setOnErrorListener(this);
							videoView.setOnTouchListener(this);
							videoReady = true;
						} catch (Exception e) {
							loadMainApp(10, false);
						}
						videoPending = false;
					}
					if (notifyPending) {
						fireRenderNotify();
						notifyPending = false;
					}
				}
				// Frame time is measured only around the redraw step, so time spent fetching on
				// the timer thread does not shorten its sleep; a 2 ms redraw leaves THREAD_SLEEP
				// minus 2 ms of sleep.
				frameStartTime = System.currentTimeMillis();
				if (Thread.currentThread() == runThread) {
					// Redrawing stops once renderDone is set.
					if (!renderDone) {
						postInvalidate();
					}
				}
				frameEndTime = System.currentTimeMillis();
				frameDuration = frameEndTime - frameStartTime;
				if (frameDuration < THREAD_SLEEP) {
					Thread.sleep(THREAD_SLEEP - frameDuration);
				} else {
					Thread.yield();
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, ends the loop for that thread and
			// leaves the ad.
			loadMainApp(21, false);
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restarts all start times and durations from the ad's display-duration once playback
		// ends.
		resumeTimer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only while the app's main activity has not started or for the exit instance;
		// otherwise the canvas is left untouched.
		this.canvas = canvas;
		if (adManager == null || !(adManager.appActivityStarted)
				|| adManager.runExitInstance) {
			screenWidth = getWidth();// get object width
			screenHeight = getHeight();// get height of view
			adManager.listenContinuouslyForInitMenu();
			// The label size scales 10 by the screen density and never goes below 10: density 1.5
			// gives 15, while 0.75 gives 7 and keeps 10.
			textSize = 10;
			DisplayMetrics metrics = new DisplayMetrics();
			adManager.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int scaleVal = (int) (metrics.density * textSize);
			if (scaleVal > textSize) {
				textSize = scaleVal;
			}
			if (adManager.buttonTextSize == 0) {
				adManager.buttonTextSize = textSize;
			}

			// With both icons there are two buttons, each half the width minus buttonGap; with one
			// icon there is a single full-width left button, and right-only data is moved to the
			// left. Height is the taller icon plus text size plus twice the padding, so 48 and 40
			// pixel icons at size 15 give 48 + 15 + 4 = 67.
			if (getLeftIcon() != null || getRightIcon() != null) {

				if (getLeftIcon() != null && getRightIcon() != null) {
					int leftIconHeight = getLeftIcon().getHeight();
					int rightIconHeight = getRightIcon().getHeight();
					iconHeight = leftIconHeight > rightIconHeight ? leftIconHeight
							: rightIconHeight;
					menuBarHeight = iconHeight + textSize + 2 * iconPadding;
					menuBarWidth = screenWidth / 2 - buttonGap;
				} else {
					if (getRightIcon() != null) {
						setLeftIcon(getRightIcon());// if right menu icon is
													// present but left icon is
													// not present.
						setLskLabel(getRskLabel());
					}
					iconHeight = getLeftIcon().getHeight();
					menuBarHeight = iconHeight + textSize + 2 * iconPadding;
					menuBarWidth = screenWidth;
				}
			}
			// totalButtonHeight and buttonTextSize are filled only while still 0, so the first
			// measured values stick.
			if (adManager.totalButtonHeight == 0)
				adManager.totalButtonHeight = menuBarHeight;
			try {
				switch (displayState) {
				case SHOW_TEXT_PAGE:
					if (!adLoaded) {
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
						drawLoadingText(fetchDataMessage);
					} else {
						paint.setColor(backgroundColor);
						canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
						drawTextLines();
						drawTitleBar();
					}
					break;

				case SHOW_VIDEO_PAGE:
					// Video shows a black loading screen until renderDone; after that this view
					// draws nothing for the video state.
					if (!renderDone) {
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
						drawLoadingText(fetchDataMessage);
					}
					break;

				case SHOW_IMAGE_PAGE:
					if (!imageReady && image == null) {
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
						drawLoadingText(fetchDataMessage);
					} else {
						if (image != null) {
							paint.setColor(imageBackgroundColor);
							canvas.drawRect(0, 0, screenWidth, screenHeight,
									paint);
							canvas.drawBitmap(image,
									(screenWidth / 2)
											- ((image.getWidth() / 2)),
									(screenHeight / 2)
											- ((image.getHeight() / 2)), null);
							drawTitleBar();
							// The image timeout is checked here because imageStartTime is set by
							// timerThread only after a successful decode.
							if (!timeoutReached) {
								if (imageDuration != -1
										&& imageStartTime != 0
										&& ((System.currentTimeMillis() - imageStartTime) > (1000 * imageDuration))) {
									timeoutReached = true;
								}
							}
						}
					}
					break;
				// The blank loading state the constructor sets before any ad is parsed.
				case 4:

					paint.setColor(Color.BLACK);
					canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
					drawLoadingText(fetchDataMessage);
					break;

				}

			} catch (Exception e) {
			}

			if (getLeftIcon() != null || getRightIcon() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawRect(0, screenHeight - menuBarHeight, screenWidth,
						screenHeight, paint);
				paint.setTextSize(textSize);
				if (getLeftIcon() != null && getRightIcon() != null) {
					if (rightPressed) {
						paint.setColor(HIGHLIGHT_BACKGROUND_COLOR);
					} else {
						paint.setColor(Color.WHITE);
					}
					// The right button spans from menuBarWidth plus twice buttonGap to the edge,
					// so on a 480-wide screen the left button covers 0 to 239 and the right 241 to
					// 480; each icon is centred in its button with the label beneath.
					canvas.drawRect(menuBarWidth + 2 * buttonGap, screenHeight
							- menuBarHeight, screenWidth, screenHeight, paint);
					paint.setColor(Color.BLACK);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawBitmap(getRightIcon(), menuBarWidth + 2
							* buttonGap + menuBarWidth / 2
							- getRightIcon().getWidth() / 2, screenHeight
							- menuBarHeight + iconPadding, paint);
					canvas.drawText(getRskLabel(), menuBarWidth + 2 * buttonGap
							+ menuBarWidth / 2, screenHeight - menuBarHeight
							+ iconHeight + 2 * iconPadding + textSize / 2,
							paint);
				}
				if (leftPressed) {
					paint.setColor(HIGHLIGHT_BACKGROUND_COLOR);
				} else {
					paint.setColor(Color.WHITE);
				}
				canvas.drawRect(0, screenHeight - menuBarHeight, menuBarWidth,
						screenHeight, paint);
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawBitmap(getLeftIcon(), menuBarWidth / 2 - getLeftIcon().getWidth() / 2,
						screenHeight - menuBarHeight + iconPadding, paint);
				canvas.drawText(getLskLabel(), menuBarWidth / 2, screenHeight
						- menuBarHeight + iconHeight + 2 * iconPadding
						+ textSize / 2, paint);
			}

		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning true marks the error as handled, so the media player does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.getVideoWidth();
		mp.getVideoHeight();

	}

	/**to get ad leftIcon
	 * @return leftIcon
	 */
	public Bitmap getLeftIcon() {
		return leftIcon;
	}

	/**to get rightIcon
	 * @return rightIcon
	 */
	public Bitmap getRightIcon() {
		return rightIcon;
	}

	/**to get Rsk label
	 * @return rskLabel
	 */
	public String getRskLabel() {
		return rskLabel;
	}

	/**to get Lsk label
	 * @return lskLabel
	 */
	public String getLskLabel() {
		return lskLabel;
	}

	/**to get cancel label
	 * @return cancelLabel
	 */
	public String getCancelLabel() {
		return cancelLabel;
	}

	/**to set left icon
	 * @param bitmap left icon
	 */
	public void setLeftIcon(Bitmap bitmap) {
		this.leftIcon = bitmap;
	}

	/**to set right icon
	 * @param rightIcon right icon
	 */
	public void setRightIcon(Bitmap rightIcon) {
		this.rightIcon = rightIcon;
	}

	/**to set Rsk label
	 * @param rskLabel RSK label
	 */
	public void setRskLabel(String rskLabel) {
		this.rskLabel = rskLabel;
	}

	/**to set Lsk label
	 * @param lskLabel LSK label
	 */
	public void setLskLabel(String lskLabel) {
		this.lskLabel = lskLabel;
	}

	
	/**
	 * to clear menu labels
	 */
	public void clearMenuBarDetails() {

		leftIcon = null;
		lskLabel = null;
		rightIcon = null;
		rskLabel = null;
	}

	/**
	 * to response to controls
	 * @param v View
	 * @param event MotionEvent
	 * @return boolean
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up are handled. In the bottom strip a press sets the highlight and a
		// release clears the menu data and reports the left or right soft key to the ad manager;
		// with a single full-width button the whole strip is the left key. A touch above the strip
		// while an ad is loaded acts as the left key.
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN)
				|| (action == MotionEvent.ACTION_UP)) {
			int xPos = (int) event.getX();
			int yPos = (int) event.getY();
			if (yPos > screenHeight - menuBarHeight) {
				if (menuBarWidth == screenWidth && xPos >= 0
						&& xPos <= menuBarWidth) {
					if (action == MotionEvent.ACTION_DOWN) {
						leftPressed = true;
					} else if (action == MotionEvent.ACTION_UP) {
						leftPressed = false;
						clearMenuBarDetails();
						adManager.customOnOptionsItemSelected(SELECTED_ID_LSK);
					}
				} else if (xPos >= 0 && xPos <= menuBarWidth) {
					if (action == MotionEvent.ACTION_DOWN) {
						leftPressed = true;
					} else if (action == MotionEvent.ACTION_UP) {
						leftPressed = false;
						clearMenuBarDetails();
						adManager.customOnOptionsItemSelected(SELECTED_ID_LSK);
					}
				} else if (xPos <= screenWidth
						&& xPos >= screenWidth - menuBarWidth) {
					if (action == MotionEvent.ACTION_DOWN) {
						rightPressed = true;
					} else if (action == MotionEvent.ACTION_UP) {
						rightPressed = false;
						clearMenuBarDetails();
						adManager.customOnOptionsItemSelected(SELECTED_ID_RSK);
					}
				}
			} else {
				try {
					if (adLoaded) {
						adManager.customOnOptionsItemSelected(SELECTED_ID_LSK);
					}
				} catch (Exception e) {
				}
			}
		}

		// Every event is consumed, including moves and cancels that are otherwise ignored.
		return true; // indicate event was handled
	}

	public void pauseVideo() {
		try {
			if (videoView != null) {
				videoView.pause();
			}
		} catch (Exception e) {
			loadMainApp(16, false);
		}
	}

	public void resumeVideo() {
		try {
			// Goes through replayVideo, so playback restarts from the beginning rather than from
			// where it was paused.
			replayVideo();
		} catch (Exception e) {
			loadMainApp(17, false);
		}

	}

	public void stopTimer() {
		// Durations of -1 and start times of 0 both switch off the timeout checks in drawTextLines
		// and onDraw.
		videoDuration = -1;
		imageDuration = -1;
		textDuration = -1;
		imageStartTime = 0;
		textStartTime = 0;
		timerStartTime = 0;
	}

	public void resumeTimer() {
		// Restarts all three timers from now with the ad's display-duration; an ad without one
		// leaves the timers as they are.
		if (hashTableOfAdvs != null
				&& hashTableOfAdvs[currentAdvIndex]
						.containsKey("display-duration")) {
			timerStartTime = System.currentTimeMillis();
			videoDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
					.get("display-duration"))).intValue();
			imageStartTime = System.currentTimeMillis();
			imageDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
					.get("display-duration"))).intValue();
			textStartTime = System.currentTimeMillis();
			textDuration = ((Integer) (hashTableOfAdvs[currentAdvIndex]
					.get("display-duration"))).intValue();

		}
	}

	public void replayVideo() {
		try {
			if (videoView != null) {
				videoView.seekTo(0);
				videoView.start();
			}
		} catch (Exception e) {
			loadMainApp(18, false);
		}
	}

	public void executeMenuItems(int menuIndex, int itemIndex) {

		// An item holding both keys runs its action and ignores the render.
		if (hashTableOfMenu[menuIndex][itemIndex].containsKey("action")) {
			executeAction(((Integer) hashTableOfMenu[menuIndex][itemIndex]
					.get("action")).intValue());
		} else if (hashTableOfMenu[menuIndex][itemIndex].containsKey("render")) {
			showRender(((Integer) hashTableOfMenu[menuIndex][itemIndex]
					.get("render")).intValue());
		}

	}

	public void extractInputFormData() {
		try {
			String formPostUrl = hashTableOfRender[currentRenderIndex]
					.get("data").toString().trim();
			String postData = "";
			Hashtable hashTableOfFormElements[] = (Hashtable[]) hashTableOfRender[currentRenderIndex]
					.get("form-elements");
			boolean isInputInvalid = false;
			int cancelIndex = 0;
			AlertDialog.Builder validatorDialog = new AlertDialog.Builder(
					adManager);
			// Children are walked in order, and in showForm each form element adds exactly one
			// EditText or Spinner while labels and buttons are skipped here, so cancelIndex keeps
			// pace with the form elements. Fields "Name" and "Age" filled with "Ann" and "30" give
			// "Name:Ann|Age:30".
			for (int i = 0; i < formLayout.getChildCount(); i++) {
				View v = formLayout.getChildAt(i);
				if (v instanceof EditText) {
					if (cancelIndex != 0) {
						postData += "|";
					}
					EditText inputBox = (EditText) formLayout.getChildAt(i);

					postData += hashTableOfFormElements[cancelIndex]
							.get("label")
							+ ":" + inputBox.getText().toString().trim();
					if (hashTableOfFormElements[cancelIndex]
							.containsKey("is-required")) {
						if (hashTableOfFormElements[cancelIndex]
								.get("is-required").toString().toLowerCase()
								.equals("true")) {
							// The first empty required field shows a dialog and stops the walk, so
							// nothing is submitted.
							if (inputBox.getText().toString().trim().length() == 0) {
								isInputInvalid = true;

								String errorString = "Please Enter "
										+ hashTableOfFormElements[cancelIndex]
												.get("label");
								if (hashTableOfFormElements[cancelIndex]
										.containsKey("error-message")) {
									errorString = hashTableOfFormElements[cancelIndex]
											.get("error-message").toString();
								}
								validatorDialog.setMessage(errorString);
								validatorDialog.setCancelable(false);
								validatorDialog.setPositiveButton("Ok",
										new NoOpDialogListener(this));
								validatorDialog.show();
								break;
							}
						}
					}
					cancelIndex++;
				} else if (v instanceof Spinner) {
					if (cancelIndex != 0) {
						postData += "|";
					}
					Spinner inputSpinner = (Spinner) formLayout.getChildAt(i);
					String spinnerData[] = (String[]) hashTableOfFormElements[cancelIndex]
							.get("element-data");
					postData += hashTableOfFormElements[cancelIndex]
							.get("label")
							+ ":"
							+ spinnerData[inputSpinner.getSelectedItemPosition()];
					cancelIndex++;
				}
			}
			// No request is sent here; the body, target URL and formSubmitted flag are set for the
			// submitting code, and requestUrl closes the progress dialog once the mode 4 response
			// arrives.
			if (!isInputInvalid) {
				progressDialog = ProgressDialog.show(adManager, null,
						"Please wait...", true);
				progressDialog.setCancelable(true);
				// send request for data
				formValues = postData;
				formData = formPostUrl;
				formSubmitted = true;

			}
		} catch (Exception e) {

		}
	}

	/**
	 * to cache ad on end
	 */
	public void cacheExitAd() {
		// The "cache" config value is used unencoded as the zone, both in the URL and as the cache
		// key; the parsed exit ad replaces the current tables.
		zoneId = cylerenConfigBundle.getString("cache").trim();
		String connectUrl = adUrl + "&showat=end" + "&zoneid=" + zoneId;
		boolean adAvailable = cacheAd(connectUrl, zoneId);
		if (adAvailable) {

			byte[] b = (byte[]) cache.get(zoneId);

			parseResponse(b);
		} else {
			loadMainApp(101, false);
		}
	}

	/**
	 * to load main app on failed connection
	 * 
	 * @param msgId
	 *            <code>int</code> value of string
	 * @param activityForced
	 *            true to start the ad manager activity again
	 */
	public void loadMainApp(int msgId, boolean activityForced) {
		try {
			// Every start-instance call marks the app activity as started, which stops onDraw from
			// drawing the ad.
			if (showAt.equals("start")) {
				adManager.appActivityStarted = true;
			}
			// The cached bytes for appId are removed so the next fetch goes to the network instead
			// of reusing them.
			if (cylerenConfigBundle.containsKey("appId")) {

				if (cache.containsKey(cylerenConfigBundle.get("appId").toString())) {
					cache.remove(cylerenConfigBundle.get("appId").toString());
				}
			}
			if (showAt.equals("start")) {

				// With config showAt "start" the ad activity finishes now; for "both" or "end" it
				// stays alive for the exit ad and the forcedCalled flag is set.
				if (cylerenConfigBundle.containsKey("showAt")
						&& cylerenConfigBundle.getString("showAt").equals("start")) {
					if (!adManager.isAdActivityFinished) {

						adManager.finish();

					}

				} else {
					cylerenAdManagerActivityForcedCalled = true;
				}

				if (activityForced
						&& cylerenConfigBundle.containsKey("showAt")) {
					if (!cylerenConfigBundle.getString("showAt").equals("start")) {

						CylerenAdView.cylerenAdManagerActivityForced = activityForced;
						Intent i = new Intent(context, CylerenAdManager.class);
						adManager.startActivity(i);

					}

				}

				// The session clock is restarted just before the main screen opens.
				CylerenAdManager.sessionStartTime = System.currentTimeMillis();

				Intent i = new Intent(context, Splash.class);
				// showAt becomes "end" before launching, so any later call skips this block and
				// can only reach the exit branch.
				showAt = "end";
				adManager.startActivity(i);

				// The exit ad is prefetched right away when ads are wrapped, the config has a
				// "cache" value without '<', and showAt is "both" or "end".
				if (adManager.wrapAd && cylerenConfigBundle != null) {
					if (cylerenConfigBundle.containsKey("cache")) {
						if (cylerenConfigBundle.getString("cache").indexOf("<") == -1) {
							if (cylerenConfigBundle.containsKey("showAt")) {
								if (cylerenConfigBundle.getString("showAt")
										.equals("both")
										|| cylerenConfigBundle.getString(
												"showAt").equals("end")) {
									cacheExitAd();

								}
							}
						}
					}
				}

				// The analytics activity starts only while the ad activity is not finished.
				if (!adManager.isAdActivityFinished && adManager.wrapAnalytics) {
					Intent analyticIntent = new Intent(context, CylerenAgent.class);

					Bundle arg = new Bundle();
					arg.putString("propId", "<propId>");

					analyticIntent.putExtras(arg);
					adManager.startActivity(analyticIntent);
				}

			} else if (adManager.runExitInstance || adManager.isAdActivityFinished) {
				// the exit ad is showing or the ad manager has finished; a failed exit-ad
				// prefetch while the app runs ends nothing

				CylerenAdView.cylerenAdManagerActivityForced = false;

				if (!adManager.isAdActivityFinished) {

					adManager.finish();

				}

				// Which of the two process exits runs, if any, is decided by the ad manager's
				// flags.
				if (adManager.callSystemExit) {
					System.exit(0);
				}
				if (adManager.callKillProcess) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			}

		} catch (Exception e) {
		}
	}

	// Helpers used by the listener and runnable classes of this package.

	static InputStream requestFormPost(CylerenAdView view, String url, int mode) {
		// Always sends mode 4, so the body is formValues whatever mode is passed.
		return view.requestUrl(url, 4);
	}

	static void showTextScreen(CylerenAdView view, int state) {
		view.displayState = SHOW_TEXT_PAGE;
	}

	static void clearRenderPending(CylerenAdView view, boolean value) {
		view.renderPending = false;
	}

	/**
	 * builds the input form of the given render and shows it with a menu bar
	 */
	static void showForm(CylerenAdView view, int renderIndex) {
		try {
			// Notify-once URLs fire before the form is built.
			view.fireRenderNotifyOnce();
			LinearLayout mainLayout = new LinearLayout(view.context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout scrollHolder = new LinearLayout(view.context);
			scrollHolder.setOrientation(LinearLayout.VERTICAL);
			// Weight 1 lets the scroll area take all height left above the menu bar.
			LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			holderParams.weight = 1.0f;
			scrollHolder.setLayoutParams(holderParams);
			view.formScrollView = new ScrollView(view.context);
			view.formLayout = new LinearLayout(view.context);
			view.formLayout.setOrientation(LinearLayout.VERTICAL);
			Hashtable formElements[] = (Hashtable[]) view.hashTableOfRender[renderIndex]
					.get("form-elements");
			for (int i = 0; i < formElements.length; i++) {
				String elementType = formElements[i].get("form-element")
						.toString().toLowerCase();
				if (elementType.equals("TextField".toLowerCase())) {
					String label = "";
					if (formElements[i].containsKey("label")) {
						label = formElements[i].get("label").toString();
					}
					// Constraints are set before the EditText is built because setInputConstraints
					// writes the shared inputType that the next lines read.
					if (formElements[i].containsKey("constraints")) {
						view.setInputConstraints(formElements[i].get(
								"constraints").toString());
					} else {
						view.setInputConstraints("");
					}
					TextView labelView = new TextView(view.context);
					labelView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					labelView.setText(label);
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					labelParams.setMargins(0, 0, 0, 2);
					view.formLayout.addView(labelView, labelParams);
					EditText inputBox = new EditText(view.context);
					inputBox.setInputType(view.inputType);
					if (view.inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
						inputBox.setTransformationMethod(new PasswordTransformationMethod());
					}
					LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					inputParams.setMargins(0, 0, 0, 10);
					view.formLayout.addView(inputBox, inputParams);
				} else if (elementType.equals("ChoiceGroup".toLowerCase())
						&& formElements[i].get("choice-type").toString()
								.toLowerCase().equals("multiple".toLowerCase())) {
					String label;
					if (formElements[i].containsKey("label")) {
						label = formElements[i].get("label").toString();
					} else {
						label = "";
					}
					String choices[] = (String[]) formElements[i]
							.get("element-data");
					// A multiple-choice group shows its selection in a disabled EditText filled by
					// the dialog the button opens; that EditText is what extractInputFormData
					// reads for this element.
					EditText selectionBox = new EditText(view.context);
					selectionBox.setEnabled(false);
					Button chooseButton = new Button(view.context);
					chooseButton.setText(label);
					chooseButton.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					chooseButton.setOnClickListener(new MultiChoiceDialogClickListener(
							view, choices, label, selectionBox));
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					buttonParams.setMargins(0, 0, 0, 2);
					view.formLayout.addView(chooseButton, buttonParams);
					LinearLayout.LayoutParams selectionParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					selectionParams.setMargins(0, -3, 0, 10);
					view.formLayout.addView(selectionBox, selectionParams);
				} else if (elementType.equals("ChoiceGroup".toLowerCase())) {
					String label = "";
					if (formElements[i].containsKey("label")) {
						label = formElements[i].get("label").toString();
					}
					TextView labelView = new TextView(view.context);
					labelView.setText(label);
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					labelParams.setMargins(0, 0, 0, 2);
					view.formLayout.addView(labelView, labelParams);
					// The selected position is later used as an index into the same element-data
					// array to find the submitted value.
					Spinner choiceSpinner = new Spinner(view.adManager);
					String choices[] = (String[]) formElements[i]
							.get("element-data");
					ArrayAdapter adapter = new ArrayAdapter(view.context,
							android.R.layout.simple_spinner_item, choices);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					choiceSpinner.setAdapter(adapter);
					choiceSpinner.setOnItemSelectedListener(new ItemSelectionListener(view));
					LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					spinnerParams.setMargins(0, 0, 0, 10);
					view.formLayout.addView(choiceSpinner, spinnerParams);
				} else if (elementType.equals("DateField".toLowerCase())) {
					String label = "";
					if (formElements[i].containsKey("label")) {
						label = formElements[i].get("label").toString();
					}
					// A date field works the same way: the button opens a date picker that fills
					// the disabled EditText.
					EditText dateBox = new EditText(view.context);
					dateBox.setEnabled(false);
					Button dateButton = new Button(view.context);
					dateButton.setText(label);
					dateButton.setOnClickListener(new DatePickerOpenListener(view, dateBox));
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					buttonParams.setMargins(0, 0, 0, 1);
					view.formLayout.addView(dateButton, buttonParams);
					LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					dateParams.setMargins(0, -3, 0, 10);
					view.formLayout.addView(dateBox, dateParams);
				}
			}
			// notifyPending makes timerThread fire the form render's notify URLs.
			view.notifyPending = true;
			view.adManager.showFormControls();
			view.formScrollView.addView(view.formLayout);
			scrollHolder.addView(view.formScrollView);
			MenuBar menuBar = new MenuBar(view.context, view.adManager);
			// The left button submits and the right button closes; their labels are whatever the
			// soft-key labels hold at this moment.
			menuBar.setLeftButtonData(BitmapFactory.decodeResource(
					view.getResources(),
					view.adManager.getMenuIconId("submit")),
					view.getLskLabel());
			menuBar.setRightButtonData(BitmapFactory.decodeResource(
					view.getResources(),
					view.adManager.getMenuIconId("close")),
					view.getRskLabel());
			menuBar.setMenuBarListener(new MenuBarOptionListener(view));
			mainLayout.addView(scrollHolder);
			mainLayout.addView(menuBar);
			// The whole activity content is replaced by the form; dismissForm later puts back the
			// earlier content.
			view.adManager.setContentView(mainLayout);
			view.formScrollViewSet = true;
		} catch (Exception e) {
		}
	}

	static void clearImageReady(CylerenAdView view, boolean value) {
		view.imageReady = false;
	}

	static void markRenderDone(CylerenAdView view, boolean value) {
		view.renderDone = true;
	}

	static void clearVideoReady(CylerenAdView view, boolean value) {
		view.videoReady = false;
	}

	/**
	 * shows the retry/exit dialog when the ad could not be fetched and viewing
	 * it is mandatory, else loads the main app
	 */
	static void showMandatoryDialog(CylerenAdView view) {
		try {
			// The dialog appears only when the start ad failed and viewing is mandatory;
			// mandatoryDialogShown then stops the loading text from animating behind it. In all
			// other cases the main app loads.
			if (view.mandatoryFailed
					&& view.cylerenConfigBundle.getString("viewMandatory")
							.equals("true")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.adManager);
				builder.setMessage(view.mandatoryMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(view.retryLabel,
						new ReloadDialogListener(view));
				builder.setNegativeButton(view.exitLabel,
						new DialogFinishListener(view));
				builder.show();
				view.mandatoryDialogShown = true;
			} else {
				view.loadMainApp(1001, false);
			}
		} catch (Exception e) {
		}
	}

	static void markNotifyPending(CylerenAdView view, boolean value) {
		view.notifyPending = true;
	}

	static void clearTextVisible(CylerenAdView view, boolean value) {
		view.textVisible = false;
	}

	static void clearFormShowing(CylerenAdView view, boolean value) {
		view.formShowing = false;
	}

	static void clearFormSubmitted(CylerenAdView view, boolean value) {
		view.formSubmitted = false;
	}

	static void markTimeoutReached(CylerenAdView view, boolean value) {
		view.timeoutReached = true;
	}

	static void clearMandatoryDialogShown(CylerenAdView view, boolean value) {
		view.mandatoryDialogShown = false;
	}

	/**
	 * closes the form and goes back to the previous content, or finishes the
	 * ad activity when no ad is loaded
	 */
	static void dismissForm(CylerenAdView view) {
		// With an ad loaded, the previous render index comes back and the content is restored in
		// this order: the action list if selected, else the video layout with playback restarted,
		// else this ad view; with no ad loaded the ad activity finishes.
		view.formScrollViewSet = false;
		if (view.adManager != null && view.adLoaded) {
			view.currentRenderIndex = view.previousRenderIndex;
			if (view.adManager.actionListSelected) {
				view.adManager.setContentView(view.adManager.listLayout);
			} else if (view.videoView != null) {
				view.adManager.setContentView(view.videoViewLayout);
				view.resumeVideo();
			} else if (view.adManager.cylerenAdView != null) {
				view.adManager.setContentView(view.adManager.cylerenAdView);
				view.renderPending = false;
			}
		} else {
			view.adManager.finish();
		}
	}

}
