/*
 * Runs an ad around the host app's Splash activity: an ad can be shown before the app starts, when
 * the user comes back to leave it, or both. onCreate resets the policy flags, works out the phase
 * and may call prepareAdView. That method either skips the ad by starting Splash, with a launch
 * count kept in SharedPreferences, or installs a new CylerenAdView as the content. When the
 * activity resumes in the "end" phase, onResume runs the exit path: analytics, the end count,
 * stored preferences, then finish or another prepareAdView. initMenu sets the soft-key labels and
 * fills menuItemCodes, which customOnOptionsItemSelected and onListItemClick then read to turn key
 * presses and list clicks into actions.
 */
package mobi.cyleren.android.adengine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtania.romancewithkareena.Splash;

import java.util.Hashtable;

/**
 * Registers itself as the touch listener of the action list; onTouch returns false, so the list
 * still handles touches itself.
 */
public class CylerenAdManager extends Activity implements 
		CylerenConstants,
		 View.OnTouchListener{


	/**
	 * Nearly every method reads this view without a null check first. prepareAdView replaces it
	 * unless its config caches an exit ad.
	 */
	public CylerenAdView cylerenAdView;
	public LinearLayout listLayout;

	/**
	 * Static display size in pixels, read from the default display each time prepareAdView reaches
	 * the view-building step.
	 */
	public static int width = 0;
	public static int height = 0;

	/**
	 * Set to 0 when an ad is prepared at start and to the current time in milliseconds whenever
	 * Splash is launched.
	 */
	public static long sessionStartTime = 0;

	private String appLabel;

	/**
	 * Set once the exit path in onResume gets past the end-count check, so later resumes do not
	 * repeat the exit logic.
	 */
	public boolean runExitInstance = false;
	public boolean wrapAd;
	public boolean wrapNotifier;
	public boolean wrapAnalytics;
	public boolean showAdOnlyAtExit;
	/**
	 * Number of launches on which the start or end ad is skipped. The stored count in
	 * "<appLabel>_startAfterCount_start" (or "_end") starts from this value. Example with 3: the
	 * launches read 3, 2 and 1 and store 2, 1 and 0 while skipping; the fourth launch reads 0 and
	 * shows the ad.
	 */
	public int startAfterCountForStart;
	public int startAfterCountForEnd;

	/**
	 * Set by finish and not read anywhere in this class.
	 */
	public boolean isAdActivityFinished = false;
	public boolean isAdActivityStarted = false;
	public int minimumSessionTimeInSeconds = 1;
	/**
	 * Toast text shown by finish when a mandatory start ad is closed before it has loaded.
	 */
	public String mustSeeAdMsg = "You must see ad to use this app";

	/**
	 * True once Splash has been started. From then on the phase resolves to "end", and finish may
	 * send the session-end analytics intent.
	 */
	public boolean appActivityStarted = false;
	/**
	 * Shared by finish and onResume so that the session-end analytics intent is sent at most once.
	 */
	public boolean sessionEndMarkedForAnalytics = false;
	/**
	 * Read only on onResume's exit path when wrapAd is false, after finish() has run.
	 */
	public boolean callSystemExit = false;
	public boolean callKillProcess = false;

	/**
	 * splashLaunched is set when prepareAdView skips the ad and starts Splash. The first onResume
	 * after that is this activity's own first resume, so it counts as "start" and sets
	 * startHandled. The next resume, after Splash returns, counts as "end".
	 */
	private boolean splashLaunched = false, startHandled = false;

	public int buttonTextSize;
	public int totalButtonHeight;
	
	

	/** This boolean is set to true while the action list 
	 * is shown in place of the ad view.
	 */
	public boolean actionListSelected = false;

	/**
	 * Parallel arrays. A code of 0 or more is an index into the current ad's menu table; -1
	 * replays the video, -2 dismisses the ad through loadMainApp(1001), and -3 opens the action
	 * list. In soft-key mode slot 0 is the left key and slot 1 the right key, looked up with
	 * itemId - 1.
	 */
	String [] menuLabels;
	int [] menuItemCodes;

	public ListView actionList;

	/**
	 * Built with this activity when the field is created; it becomes the click listener of each
	 * new action list.
	 */
	private AdapterView.OnItemClickListener actionItemClickListener = new ListItemClickListener(this);

	/**
	 * Only when this is true does the activity read the stored stop flags through
	 * applyAdPreferences.
	 */
	public boolean blockAds = false;

	/**
	 * Results of applyAdPreferences. Both start as false, and finish reads startConditionMet when
	 * deciding whether to insist on the start ad.
	 */
	private boolean startConditionMet = false, endConditionMet = false;
	/**
	 * Name of the preference file, plus the keys checked for the start-ad and end-ad conditions.
	 */
	private String adPrefsName = "showAds", preAdKey = "stopPreAd", postAdKey = "stopPostAd";
	/**
	 * valueType picks the typed getter. expectedValue is compared as text or parsed as an int.
	 * With missingKeyFails set to "true", a missing key makes its condition false.
	 */
	private String valueType = "boolean", expectedValue = "true", missingKeyFails = "true";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {

			// Every policy flag is reset on each create. The later steps (applyAdPreferences,
			// prepareAdView) may then change wrapAd and showAdOnlyAtExit.
			showAdOnlyAtExit = false;
			wrapAnalytics = false;
			runExitInstance = false;
			startAfterCountForStart = 0;
			startAfterCountForEnd = 0;
			callSystemExit = false;
			wrapAd = true;
			wrapNotifier = false;
			callKillProcess = false;
			blockAds = false;
			// appLabel names the per-app count preferences. If this lookup throws, the empty catch
			// skips the rest of onCreate.
			PackageManager packageMgr = getApplicationContext().getPackageManager();
			ApplicationInfo appInfo = packageMgr.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			appLabel = (String) appInfo.loadLabel(packageMgr);

			// cylerenAdView is still unset on a newly created activity, so in practice the static
			// forced flag chooses between "end" and "start".
			String showAt = "";
			if (cylerenAdView != null) {
				showAt = cylerenAdView.showAt;
			} else if (!CylerenAdView.cylerenAdManagerActivityForced) {
				showAt = "start";
			} else if (CylerenAdView.cylerenAdManagerActivityForced) {
				showAt = "end";
			}

			// applyAdPreferences may set showAdOnlyAtExit or clear wrapAd, and both checks below
			// depend on those fields.
			if (blockAds) {
				applyAdPreferences("start");
			}
			
			// The install notifier is started only outside the exit phase.
			if (wrapNotifier && !showAt.equals("end")) {
				startActivity(new Intent(getApplicationContext(),CylerenInstallNotifier.class));
			}

			// Start-phase ad: the session clock is cleared because the app has not started yet.
			// prepareAdView may still skip the ad because of the start count.
			if (!showAt.equals("end") && !showAdOnlyAtExit && wrapAd) {
				sessionStartTime = 0;
				prepareAdView();
			}

		} catch (Exception e) {}
	}

	/**
	 * Either starts Splash directly (the count skips this ad) and returns, or measures the display
	 * and installs a fresh CylerenAdView as the content view. A view is kept only when its config
	 * caches an exit ad.
	 */
	private void prepareAdView() {

		try {
			String showAt = "";
			// Same phase logic as in onResume, except that it does not set startHandled.
			if (splashLaunched && !startHandled) {
				showAt = "start";
			} else if (splashLaunched && startHandled) {
				showAt = "end";
			} else {
				if (cylerenAdView != null) {
					showAt = cylerenAdView.showAt;
				} else if ((appActivityStarted) || (CylerenAdView.cylerenAdManagerActivityForced)) {
					showAt = "end";
				}
			}
			
			

			// The stored start count is consulted only in the start phase, and only when the ad is
			// not deferred to exit. Every other case goes straight to building the view.
			if (showAt.equals("end")) {
			} else if (showAdOnlyAtExit) {
			} else {
				
				if (startAfterCountForStart > 0) {
					SharedPreferences sharedPrefPropToBeShown = getSharedPreferences(appLabel + "_startAfterCount_start", Activity.MODE_PRIVATE);
					int countToBeShown = sharedPrefPropToBeShown.getInt("startAfterCount", startAfterCountForStart);
					if (countToBeShown > 0) {
						// The static context is cleared before the app is started without an ad.
						if (CylerenAdView.cylerenContext != null) {
							CylerenAdView.cylerenContext = null;
						}
						SharedPreferences.Editor prefsEditor = sharedPrefPropToBeShown.edit();
						countToBeShown--;
						prefsEditor.putInt("startAfterCount", countToBeShown);

						// commit writes synchronously, so the lowered count is stored before
						// Splash is launched.
						prefsEditor.commit();

						sessionStartTime = System.currentTimeMillis();
						startActivity(new Intent(getApplicationContext(), Splash.class));
						appActivityStarted = true;

						// Marks the existing view for the exit phase, since the start phase ends
						// here.
						if (cylerenAdView != null) {
							cylerenAdView.showAt = "end";
						}

						splashLaunched = true;

						// The exit ad is cached ahead of time only when the config has a "cache"
						// value other than the literal checked here, and showAt is "both" or
						// "end".
						if (wrapAd && cylerenAdView != null && cylerenAdView.cylerenConfigBundle != null && cylerenAdView.cylerenConfigBundle.containsKey("cache") 
								&& !cylerenAdView.cylerenConfigBundle.getString("cache").equals("<cache>") 
								&& cylerenAdView.cylerenConfigBundle.containsKey("showAt") 
								&& (cylerenAdView.cylerenConfigBundle.getString("showAt").equals("both") 
										|| cylerenAdView.cylerenConfigBundle.getString("showAt").equals("end"))) {
							cylerenAdView.cacheExitAd();
						}
						// Starts the analytics activity to mark the start of the session.
						if (wrapAnalytics) {
							Intent serviceIntent = new Intent(getApplicationContext(),CylerenAgent.class);
							Bundle bundle = new Bundle();
							bundle.putString("propId", "<propId>");
							serviceIntent.putExtras(bundle);
							startActivity(serviceIntent);
						}
						return;
					} else {
						// Once the stored count reaches 0, the field is zeroed so that later
						// passes do not read the preferences again.
						startAfterCountForStart = 0;
					}
				}
			}
		} catch (Exception e) {}

		// Display size is recorded for the ad view before it is built.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width  = metrics.widthPixels;
		height = metrics.heightPixels;

		// This test is the negation of the cache test above, without wrapAd. For example, a config
		// whose showAt is "start" gets a new view, while one with a usable cache and showAt "both"
		// keeps its view.
		if (cylerenAdView == null || cylerenAdView.cylerenConfigBundle == null 
				|| !cylerenAdView.cylerenConfigBundle.containsKey("cache") 
				|| cylerenAdView.cylerenConfigBundle.getString("cache").equals("<cache>") 
				|| !cylerenAdView.cylerenConfigBundle.containsKey("showAt") 
				|| (!cylerenAdView.cylerenConfigBundle.getString("showAt").equals("both")
						&& !cylerenAdView.cylerenConfigBundle.getString("showAt").equals("end"))) {
			cylerenAdView = null;// to discard the old cylerenAdView instance
			cylerenAdView = new CylerenAdView(getApplicationContext(), this);
			setContentView(cylerenAdView);
		}
	}
	
	/**
	 * Reads the two stop flags. Each condition starts as true and becomes false when the stored
	 * value does not match expectedValue, or when the key is missing. Outcomes: only start met
	 * sets showAdOnlyAtExit; only end met in the end phase clears wrapAd; both met clears wrapAd
	 * and, in the start phase, loads the main app directly; neither met changes nothing. Example:
	 * stopPreAd=true and stopPostAd absent gives start true, end false, so the ad is shown only at
	 * exit.
	 */
	private void applyAdPreferences(String showAt) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(adPrefsName, Activity.MODE_PRIVATE);
			startConditionMet = true;
			endConditionMet = true;
			if (sharedPref != null) {
				if (sharedPref.contains(preAdKey)) {
					if (valueType.equals("boolean")) {
						// With expectedValue "true" the condition holds only when the stored
						// boolean is true; with "false", only when it is false.
						boolean isStopAd = sharedPref.getBoolean(preAdKey, false);
						if (expectedValue.equals("true") && isStopAd) {
							startConditionMet = true;
						} else if (expectedValue.equals("false") && !isStopAd) {
							startConditionMet = true;
						} else {
							startConditionMet = false;
						}
					} else if (valueType.equals("int")) {
						int isStopAd = sharedPref.getInt(preAdKey, 0);
						// A non-numeric expectedValue makes parseInt throw. The catch then ends
						// the method with the conditions as set so far and no policy change.
						if (Integer.parseInt(expectedValue) == isStopAd) {
							startConditionMet = true;
						} else {
							startConditionMet = false;
						}
					} else if (valueType.equals("string")) {
						String isStopAd = sharedPref.getString(preAdKey, "");
						if (expectedValue.equals(isStopAd)) {
							startConditionMet = true;
						} else {
							startConditionMet = false;
						}
					} else if (valueType.equals("float")) {
						// The float is compared by its string form, so a stored 1.0f gives "1.0",
						// which does not equal an expectedValue of "1".
						String isStopAd = "" + sharedPref.getFloat(preAdKey, 0);
						if (expectedValue.equals(isStopAd)) {
							startConditionMet = true;
						} else {
							startConditionMet = false;
						}
					}
				} else if (missingKeyFails.equals("true")) {
					startConditionMet = false;
				}
				if (sharedPref.contains(postAdKey)) {
					if (valueType.equals("boolean")) {
						boolean isStopAd = sharedPref.getBoolean(postAdKey, false);
						if (expectedValue.equals("true") && isStopAd) {
							endConditionMet = true;
						} else if (expectedValue.equals("false") && !isStopAd) {
							endConditionMet = true;
						} else {
							endConditionMet = false;
						}
					} else if (valueType.equals("int")) {
						int isStopAd = sharedPref.getInt(postAdKey, 0);
						if (Integer.parseInt(expectedValue) == isStopAd) {
							endConditionMet = true;
						} else {
							endConditionMet = false;
						}
					} else if (valueType.equals("string")) {
						String isStopAd = sharedPref.getString(postAdKey, "");
						if (expectedValue.equals(isStopAd)) {
							endConditionMet = true;
						} else {
							endConditionMet = false;
						}
					} else if (valueType.equals("float")) {
						String isStopAd = "" + sharedPref.getFloat(postAdKey, 0);
						if (expectedValue.equals(isStopAd)) {
							endConditionMet = true;
						} else {
							endConditionMet = false;
						}
					}
				} else if (missingKeyFails.equals("true")) {
					endConditionMet = false;
				}
			} 
			// Start met means the pre-ad may be dropped, and end met means the post-ad may be
			// dropped.
			if (startConditionMet && !endConditionMet) {
				showAdOnlyAtExit = true;
			} else if (!startConditionMet && endConditionMet) {
				if (showAt.equals("end")) {
					wrapAd = false;			//	go-ahead and don't proceed with the adcall
				}
			} else if (startConditionMet && endConditionMet) {
				// A view is created here so that its showAt and config can be set before
				// loadMainApp.
				if (cylerenAdView == null) {
					cylerenAdView = new CylerenAdView(getApplicationContext(), this);
				}
				if (showAt.equals("end")) {
					wrapAd = false;		//	go-ahead and don't proceed with the adcall
				} else if (showAt.equals("start")) {
					wrapAd = false;		//	go-ahead and don't proceed with the adcall
					cylerenAdView.showAt = "start";
					if (cylerenAdView.cylerenConfigBundle == null) {
						cylerenAdView.cylerenConfigBundle = new Bundle();
					}
					cylerenAdView.cylerenConfigBundle.putString("showAt", "start");
					// Starts the host app right away with code 9999, with no ad shown.
					cylerenAdView.loadMainApp(9999, false);
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The session-end analytics intent is sent at most once, guarded by
	 * sessionEndMarkedForAnalytics, which onResume shares.
	 */
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish, and only read as state; it does not affect the steps below.
		isAdActivityFinished = true;
		if (wrapAnalytics && appActivityStarted && !sessionEndMarkedForAnalytics) {
			sessionEndMarkedForAnalytics = true;
			Intent serviceIntent = new Intent(getApplicationContext(), CylerenAgent.class);
			Bundle bundle = new Bundle();
			bundle.putString("propId", "<propId>");
			serviceIntent.putExtras(bundle);
			startActivity(serviceIntent);
		}
		// Stops the view's background loop before the main app is handed control.
		if (cylerenAdView != null) {
			cylerenAdView.startThread = false;
		}
		// A mandatory start ad that was closed before loading, when the start condition was not
		// met, only shows the toast here. super.finish has already run, and loadMainApp is not
		// called.
		if (!startConditionMet && cylerenAdView != null && cylerenAdView.showAt.equals("start") && !cylerenAdView.adLoaded 
				&& cylerenAdView.cylerenConfigBundle != null && cylerenAdView.cylerenConfigBundle.getString("viewMandatory").equals("true")) {
			Toast t = Toast.makeText(getApplicationContext(), mustSeeAdMsg, Toast.LENGTH_SHORT);
			t.show();
		} else if (!appActivityStarted && cylerenAdView != null && cylerenAdView.showAt.equals("start")) {
			cylerenAdView.loadMainApp(1010, true);
		} else if (cylerenAdView != null && cylerenAdView.showAt.equals("end")) {
			cylerenAdView.loadMainApp(1010, false);				
		}
	}
	
	/**
	 * Rebuilds menuItemCodes for a loaded ad that is not showing a form. Slot 0 gets -3 when the
	 * key table has a label, otherwise -1 for a video render. Slot 1 gets -2 when a second,
	 * non-hidden key table exists. Labels are left to initMenu.
	 */
	public void initOptionsMenuForDirectSelection() {
		try {
			if (cylerenAdView != null && cylerenAdView.adLoaded && cylerenAdView.formScrollViewSet == false) {

				Hashtable <String, Object> [] hashtables;

				// The "key" entry holds an array of tables: index 0 describes the left key and
				// index 1, if present, the dismiss key.
				hashtables = (Hashtable<String, Object>[]) cylerenAdView.hashTableOfAdvs[cylerenAdView.currentAdvIndex].get("key");

				if (hashtables[0].containsKey("only-first") && hashtables[0].get("only-first").toString().equals("true")) {

					// In only-first mode the codes are left as they are.
					hashtables[0].get("menu");

				} else  {

					int optionsmenusize = 0;

					menuItemCodes = new int[2];

					String label = "";
					String dismissLabel = "";
					if (cylerenAdView.showAt.equals("start")) {
						label = "label";
					} else if (cylerenAdView.showAt.equals("end")) {
						label = "label_end";
					}
					// "label_end" is used in the end phase when present; otherwise the method
					// falls back to "label".
					if (!hashtables[0].containsKey(label)) {
						label = "label";
					}

					if (hashtables[0].containsKey(label)) {
						menuItemCodes[optionsmenusize] = -3;
						optionsmenusize++;
					} else if (cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("video")) {

						menuItemCodes[optionsmenusize] = -1;
						optionsmenusize++;
					}

					if (hashtables.length == 2 && cylerenAdView.cylerenConfigBundle != null) {

						if (cylerenAdView.showAt.equals("start")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("skipLabel");
						} else if (cylerenAdView.showAt.equals("end")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("exitLabel");
						}

						// The dismiss key is shown unless "hide" is present with the value "true".
						if (!hashtables[1].containsKey("hide") || (hashtables[1].containsKey("hide") && !hashtables[1].get("hide").equals("true"))) {
							menuItemCodes[1] = -2;
							optionsmenusize++;
						}
					}
				}

			}
		} catch (Exception e) {}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Maps a type name, ignoring case, to a drawable found by name in the app's own package.
	 * Unknown names give -1, and getIdentifier returns 0 when no such drawable exists.
	 */
	public int getMenuIconId(String iconName) {
		int drawable_id = -1;
		if(iconName.toLowerCase().equals("voice call")) {
			drawable_id = getResources().getIdentifier("ic_menu_call", "drawable", getPackageName());
		} else if (iconName.toLowerCase().equals("sms")) {
			drawable_id = getResources().getIdentifier("ic_menu_sms", "drawable", getPackageName());
		} else if (iconName.toLowerCase().equals("wap")) {
			drawable_id = getResources().getIdentifier("ic_menu_wap", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("skip")) { 
			drawable_id = getResources().getIdentifier("ic_menu_skip", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("cancel")) {
			drawable_id = getResources().getIdentifier("ic_menu_cancel", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("replay")) {
			drawable_id = getResources().getIdentifier("ic_menu_replay", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("video")) {
			drawable_id = getResources().getIdentifier("ic_menu_video", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("image")) {
			drawable_id = getResources().getIdentifier("ic_menu_image", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("text")) {
			drawable_id = getResources().getIdentifier("ic_menu_text", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("actions")) {
			drawable_id = getResources().getIdentifier("ic_menu_actions", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("form")) {
			drawable_id = getResources().getIdentifier("ic_menu_form", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("ping")) {
			drawable_id = getResources().getIdentifier("ic_menu_ping", "drawable", getPackageName());
		} else if(iconName.toLowerCase().equals("backward")) {
			drawable_id = getResources().getIdentifier("ic_menu_backward", "drawable", getPackageName());
		} else if (iconName.toLowerCase().equals("submit")) { 
			drawable_id = getResources().getIdentifier("ic_menu_submit", "drawable", getPackageName());
		} else if (iconName.toLowerCase().equals("close")) {
			drawable_id = getResources().getIdentifier("ic_menu_close", "drawable", getPackageName());
		}
		return drawable_id;
	}
	
	/**
	 * The checked row is used as the index into menuItemCodes, which the action-list builder in
	 * customOnOptionsItemSelected filled in the same order as menuLabels.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (actionList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			int selectedItem = actionList.getCheckedItemPosition();

			int menuCode = menuItemCodes[selectedItem];

			// Replay returns to the video layout and leaves the action-list state before the video
			// restarts.
			if(menuCode == -1) {
				actionListSelected = false;
				initOptionsMenuForDirectSelection();
				setContentView(cylerenAdView.videoViewLayout);
				cylerenAdView.replayVideo();
			} else {
				Hashtable <String, Object> [] hashtables;

				hashtables = (Hashtable<String, Object>[]) cylerenAdView.hashTableOfAdvs[cylerenAdView.currentAdvIndex].get("key");

				// Any other code is a menu-entry index, run against the ad's menu table.
				if(hashtables[0].containsKey("menu")) {
					int adMenuIndex = (Integer) hashtables[0].get("menu");

					cylerenAdView.executeMenuItems(adMenuIndex, menuCode);
				}
			}
		} else {
			actionList.getChoiceMode();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/** Recalculates the video height when the orientation changes while a video ad is loaded.
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only portrait and landscape changes are handled, and only while a loaded ad has a video
		// view.
		if((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && cylerenAdView!= null && cylerenAdView.adLoaded && cylerenAdView.videoView != null) {
			calculateVideoHeight();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Video height = display height − the larger of the status-bar top and the content-view top −
	 * the view's menu-bar and title-bar heights. Example: 800 − max(25, 50) − 60 − 40 = 650.
	 */
	public void calculateVideoHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		Rect rectangle = new Rect( );
		Window window = getWindow( );
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;
		int contentViewTop = 
				window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		int titleBarHeight = contentViewTop<=statusBarHeight?statusBarHeight:contentViewTop;
		int vHeight = window.getWindowManager().getDefaultDisplay().getHeight() - titleBarHeight - cylerenAdView.videoViewMenuBarHeight - cylerenAdView.videoViewTitleBarHeight;
		// Padding is cleared so the assigned height belongs wholly to the video.
		cylerenAdView.videoView.setPadding(0, 0, 0, 0);
		cylerenAdView.videoView.getLayoutParams().height = vHeight;
	}

	/**
	 * Resumes the view's timer and video, then resolves the phase. In the "end" phase, for the
	 * first time only, it sends the session-end analytics, applies the end count and stored
	 * preferences, and either finishes or prepares the exit ad. Outside the exit phase, when the
	 * ad is deferred or disabled, it starts Splash.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (cylerenAdView != null) {
			cylerenAdView.resumeTimer();
		}
		if((cylerenAdView != null && cylerenAdView.videoView != null)) {
			cylerenAdView.resumeVideo();
		}

		String showAt = "";
		if (splashLaunched && !startHandled) {
			showAt = "start";
			startHandled = true;
		} else if (splashLaunched && startHandled) {
			showAt = "end";
		} else {
			if (cylerenAdView != null) {
				showAt = cylerenAdView.showAt;
			} else if ((appActivityStarted) || (CylerenAdView.cylerenAdManagerActivityForced)) {
				showAt = "end";
			}
		}

		// runExitInstance makes the exit path run at most once per activity instance.
		if (showAt.equals("end") && !runExitInstance) {
			if (wrapAnalytics && !sessionEndMarkedForAnalytics) {
				sessionEndMarkedForAnalytics = true;
				Intent serviceIntent = new Intent(getApplicationContext(),CylerenAgent.class);
				Bundle bundle = new Bundle();
				bundle.putString("propId", "<propId>");
				serviceIntent.putExtras(bundle);
				startActivity(serviceIntent);
			}

			// Works like the start count in prepareAdView, but on the "_end" preference file.
			if (startAfterCountForEnd > 0) {
				
				SharedPreferences sharedPrefPropToBeShown = getSharedPreferences(appLabel + "_startAfterCount_end", Activity.MODE_PRIVATE);
				int countToBeShown = sharedPrefPropToBeShown.getInt("startAfterCount", startAfterCountForEnd);
				if (countToBeShown > 0) {
					if (CylerenAdView.cylerenContext != null) {
						CylerenAdView.cylerenContext = null;
					}
					SharedPreferences.Editor prefsEditor = sharedPrefPropToBeShown.edit();
					countToBeShown--;
					prefsEditor.putInt("startAfterCount", countToBeShown);
					prefsEditor.commit();

					// Skipping the exit ad simply finishes; finish then hands control back through
					// loadMainApp in the end phase.
					finish();
					return;
				} else {
					startAfterCountForEnd = 0;
				}
			}
			runExitInstance = true;

			if (blockAds) {
				applyAdPreferences("end");
			}

			// With the ad disabled, the activity finishes and may then end the VM or kill its own
			// process, as configured.
			if (!wrapAd) {
				finish();
				if (callSystemExit) {
					System.exit(0);
				}
				if (callKillProcess) {
					android.os.Process.killProcess(android.os.Process.myPid()); 
				}
				return;
			}
			
			prepareAdView();
		}

		// Since && binds tighter than ||, this reads: no notifier, and either the ad is deferred
		// to exit or disabled, and the phase is not "end". Example: when onCreate deferred the ad,
		// the first resume has an unset phase, so Splash starts here.
		if(!wrapNotifier && (showAdOnlyAtExit && !showAt.equals("end") || !wrapAd && !showAt.equals("end"))) {
			sessionStartTime = System.currentTimeMillis();
        	Intent intent = new Intent(getApplicationContext(),Splash.class);
        	startActivity(intent);
			appActivityStarted = true;
			if (wrapAnalytics) {
				Intent serviceIntent = new Intent(getApplicationContext(),CylerenAgent.class);
				Bundle bundle = new Bundle();
				bundle.putString("propId", "<propId>");
				serviceIntent.putExtras(bundle);
				startActivity(serviceIntent);
			}
		}
	}

	/** When Pressed on MenuIcon of a LeftKeyStroke button.
	 * */
	public boolean customOnOptionsItemSelected(int itemId) {

		try {
			// Any key press first stops the ad's timer.
			cylerenAdView.stopTimer();
			// After a connection timeout, any key goes on to the main app with code 1002.
			if (cylerenAdView != null && cylerenAdView.connectionTimedOut) {
				cylerenAdView.loadMainApp(1002, false);
				cylerenAdView.connectionTimedOut = false;
			} else if (cylerenAdView != null && cylerenAdView.adLoaded && !cylerenAdView.formScrollViewSet) {

				Hashtable <String, Object> [] hashtables;

				hashtables = (Hashtable<String, Object>[]) cylerenAdView.hashTableOfAdvs[cylerenAdView.currentAdvIndex].get("key");


				/** Checking whether 'only-first' is present or not.
				 * if 'only-first' is present .. it executes the menu 
				 * of the first item in the render bundle.
				 * 
				 *  Otherwise, it renders the items based on menu id 
				 *  given in the key bundle.
				 */
				if(hashtables[0].containsKey("only-first") && hashtables[0].get("only-first").toString().equals("true") && !cylerenAdView.onlyFirstItemRendered) {
					// In only-first mode, the right key leaves the ad with code 1000.
					if (itemId == SELECTED_ID_RSK) {
						cylerenAdView.loadMainApp(1000, false);
						return true;
					}
					// Runs entry 0 of the ad's menu. If that entry renders content, the flag
					// switches later presses to the normal menu.
					int menuCode = (Integer) hashtables[0].get("menu");
					cylerenAdView.executeMenuItems(menuCode, 0);
					if(cylerenAdView.hashTableOfMenu[menuCode][0].containsKey("render")) {
						cylerenAdView.onlyFirstItemRendered = true;
					}
				} else  {


					// Pressing while the action list is showing goes back: the ad view is
					// restored, and then replaced by the video layout if there is a video.
					if(actionListSelected) {	//	*	activityList is taking up on screen
						actionListSelected = false;
						initOptionsMenuForDirectSelection();
						setContentView(cylerenAdView);
						if((cylerenAdView != null && cylerenAdView.videoView != null)) {
							setContentView(cylerenAdView.videoViewLayout);
							cylerenAdView.resumeVideo();
						}
						return true;
					}

					// itemId - 1 selects the key's slot. An index out of range throws, and the
					// empty catch turns that into a false return.
					int menuCode = menuItemCodes[itemId - 1];
					if(menuCode == -1) {
						cylerenAdView.replayVideo();
						return true;
					}
					if(menuCode == -2) {
						cylerenAdView.loadMainApp(1001, false);
						return true;
					}
					// Builds the action list. Each entry's label also goes to the left key, so the
					// last entry added ends up as the left label.
					if(menuCode == -3) {
						
						actionListSelected = true;
						menuLabels = null;
						actionList = new ListView(this);          
						if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("video")) {
							cylerenAdView.pauseVideo();
						}
						int optionsmenusize = 0;
						if(hashtables[0].containsKey("menu")) {
							int adMenuIndex = (Integer) hashtables[0].get("menu");
							int otherItemCount = 0;
							// Counts menu entries other than the one that renders the item already
							// on screen. The arrays are sized from this count, plus one slot for
							// Replay in the video case.
							for(int i=0;i<cylerenAdView.hashTableOfMenu[adMenuIndex].length;i++) {
								if(cylerenAdView.hashTableOfMenu[adMenuIndex][i].containsKey("render")) {
									int renderIndex = (Integer) cylerenAdView.hashTableOfMenu[adMenuIndex][i].get("render");
									if(cylerenAdView.currentRenderIndex == renderIndex) {
										continue;
									}
								}
								otherItemCount++;
							}
							// A video render needs one extra slot at the end for Replay. Example:
							// 3 entries, one of which renders the current video, give arrays of
							// length 3, with Replay at index 2.
							if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("video")) {
								menuLabels = new String[otherItemCount + 1];
								menuItemCodes = new int[otherItemCount + 1];
							} else {
								menuLabels = new String[otherItemCount];
								menuItemCodes = new int[otherItemCount];
							}
							for (int i = 0; i < cylerenAdView.hashTableOfMenu[adMenuIndex].length; i++) {      


								// An action entry stores its index in the menu table as its code
								// and takes its label and icon from the action table.
								if(cylerenAdView.hashTableOfMenu[adMenuIndex][i].containsKey("action")) {
									int actionIndex = (Integer) cylerenAdView.hashTableOfMenu[adMenuIndex][i].get("action");	//	for building Action Sheet
									menuItemCodes[optionsmenusize] = i;//	menuItem id to perform an action
									menuLabels[optionsmenusize] = cylerenAdView.hashTableOfAction[actionIndex].get("label").toString();
									cylerenAdView.setLskLabel(cylerenAdView.hashTableOfAction[actionIndex].get("label").toString());
									cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId(cylerenAdView.hashTableOfAction[actionIndex].get("type").toString())));
									optionsmenusize++;
								} else if(cylerenAdView.hashTableOfMenu[adMenuIndex][i].containsKey("render")) {
									/**	if the menuItem has the 'render', 
									 * its label is listed.
									 */
									int renderIndex = (Integer) cylerenAdView.hashTableOfMenu[adMenuIndex][i].get("render");
									if(cylerenAdView.currentRenderIndex == renderIndex) {	// *	Current render Item should not be loaded again.
										continue;
									}
									menuItemCodes[optionsmenusize] = i;
									menuLabels[optionsmenusize] = cylerenAdView.hashTableOfRender[renderIndex].get("label").toString();
									cylerenAdView.setLskLabel(cylerenAdView.hashTableOfRender[renderIndex].get("label").toString());
									cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId(cylerenAdView.hashTableOfRender[renderIndex].get("type").toString())));
									optionsmenusize++;
								}
							}
						}
						// Replay always takes the slot after the last menu entry.
						if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("video")) {
							if (!hashtables[0].containsKey("menu")) {
								menuItemCodes = new int[2];
							}
							menuItemCodes[optionsmenusize] = -1;	//	replay Video
							if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].containsKey("replay")) {
								menuLabels[optionsmenusize] = cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("replay").toString();
								cylerenAdView.setLskLabel(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("replay").toString());
								cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("replay")));
							} else {
								menuLabels[optionsmenusize] = "Replay";
								cylerenAdView.setLskLabel("Replay");
								cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("replay")));
							}
						}
						// The list, with weight 1, fills the space above a menu bar whose left
						// button leads back.
						listLayout = new LinearLayout(this);
						listLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1.0f;

						actionList.setAdapter(new MenuItemAdapter(this, this, android.R.layout.simple_list_item_1, menuLabels));
						actionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						// Row clicks go through ListItemClickListener; the touch listener returns
						// false and leaves scrolling to the list.
						actionList.setOnItemClickListener(actionItemClickListener);
						actionList.setOnTouchListener(this);
						actionList.setDividerHeight(2);
						actionList.setLayoutParams(params);
						listLayout.addView(actionList);
						MenuBar menuBar = new MenuBar(getApplicationContext(), this);
						menuBar.setMenuBarListener(new MenuBarClickListener(this));
						menuBar.setLeftButtonData(BitmapFactory.decodeResource(getResources(), getMenuIconId("backward")), "Back");
						listLayout.addView(menuBar);

						setContentView(listLayout);
					}
				}

			} else if(cylerenAdView != null) {
				// While a form is shown, the left key submits the form data and the right key
				// flags it to close.
				if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("form")) {
					if(cylerenAdView.formScrollViewSet) {
						if (itemId == SELECTED_ID_LSK) {
							cylerenAdView.extractInputFormData();
						} else if (itemId == SELECTED_ID_RSK) {
							cylerenAdView.closeForm = true;
						}
						
					}

				}
			}
		} catch (Exception e) {

		}
		return false; 
	}

	// Sets the soft key labels for the form's submit and close elements.
	public void showFormControls() {

		// Element types are compared ignoring case. A later submit or close element overwrites the
		// label set by an earlier one.
		Hashtable <String, Object> hashTableOfFormElements [] = (Hashtable<String, Object>[]) cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("form-elements");
		for(int i=0;i<hashTableOfFormElements.length;i++) {
			if(    hashTableOfFormElements[i].get("form-element").toString().toLowerCase().equals("submit".toLowerCase())) {
				String label;
				if(hashTableOfFormElements[i].containsKey("label")) {
					label = hashTableOfFormElements[i].get("label").toString();
					cylerenAdView.setLskLabel(label);
				} else {
					cylerenAdView.setLskLabel("Submit");
				}
			} else if( hashTableOfFormElements[i].get("form-element").toString().toLowerCase().equals("close".toLowerCase())) {
				String label;
				if(hashTableOfFormElements[i].containsKey("label")) {
					label = hashTableOfFormElements[i].get("label").toString();
					cylerenAdView.setRskLabel(label);
				} else {
					cylerenAdView.setRskLabel("Close");
				}
			}
		}
	}

	/**
	 * Sets the soft-key labels and icons, and fills menuItemCodes in the same way so the key
	 * handler agrees with them. Once a left icon exists, later calls return early, unless the
	 * connection timed out after the ad loaded; in that case the timeout state is cleared and the
	 * menu rebuilt.
	 */
	public void initMenu() {
		try {

			if(cylerenAdView.getLeftIcon() != null && cylerenAdView.connectionTimedOut && cylerenAdView.adLoaded) {
				cylerenAdView.connectionStartTime = 0;
				cylerenAdView.connectionTimedOut = false;
			} else {
				if(cylerenAdView.getLeftIcon() != null) return; 
			}

			// While the action list is showing, the left key reads Back.
			if(actionListSelected && !cylerenAdView.formScrollViewSet){
				cylerenAdView.setLskLabel("Back");
				cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("backward")));
			}
			// During a timeout, the left key offers cancel.
			if(cylerenAdView != null && cylerenAdView.connectionTimedOut) {
				cylerenAdView.setLskLabel(cylerenAdView.getCancelLabel());
				cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("cancel")));
			} else if (cylerenAdView != null && cylerenAdView.adLoaded && !cylerenAdView.formScrollViewSet) {

				Hashtable <String, Object> [] hashtables;

				hashtables = (Hashtable<String, Object>[]) cylerenAdView.hashTableOfAdvs[cylerenAdView.currentAdvIndex].get("key");


				/** Checking whether 'only-first' is present or not.
				 * if 'only-first' is present, the soft keys show 
				 * the first item of the menu.
				 * 
				 *  Otherwise, they show the menu label 
				 *  given in the key bundle.
				 */
				if(hashtables[0].containsKey("only-first") && hashtables[0].get("only-first").toString().equals("true") && !cylerenAdView.onlyFirstItemRendered) {

					// In only-first mode the left key shows entry 0 of the menu, either an action
					// or a render.
					int menuCode = (Integer) hashtables[0].get("menu");

					if(cylerenAdView.hashTableOfMenu[menuCode][0].containsKey("action")) {
						int actionIndex = (Integer) cylerenAdView.hashTableOfMenu[menuCode][0].get("action");	//	for building Action Sheet
						cylerenAdView.setLskLabel(cylerenAdView.hashTableOfAction[actionIndex].get("label").toString());
						cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId(cylerenAdView.hashTableOfAction[actionIndex].get("type").toString())));
					} else if(cylerenAdView.hashTableOfMenu[menuCode][0].containsKey("render")) {
						/**	if the menuItem has the 'render', 
						 * its label is shown.
						 */
						int renderIndex = (Integer) cylerenAdView.hashTableOfMenu[menuCode][0].get("render");
						cylerenAdView.setLskLabel(cylerenAdView.hashTableOfRender[renderIndex].get("label").toString());
						cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId(cylerenAdView.hashTableOfRender[renderIndex].get("type").toString())));
					}

					// The right key gets the skip label in the start phase and the exit label in
					// the end phase, unless hidden.
					if(hashtables.length == 2 && cylerenAdView.cylerenConfigBundle != null) {

						String dismissLabel = "";
						if (cylerenAdView.showAt.equals("start")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("skipLabel");
						} else if (cylerenAdView.showAt.equals("end")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("exitLabel");
						}
						if (!hashtables[1].containsKey("hide") || (hashtables[1].containsKey("hide") && !hashtables[1].get("hide").equals("true"))) {
							cylerenAdView.setRskLabel(dismissLabel);
							cylerenAdView.setRightIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("skip")));
						}
					}
				}else  {


					int optionsmenusize = 0;

					menuItemCodes = new int[2];

					String label = "";
					String dismissLabel = "";
					if (cylerenAdView.showAt.equals("start")) {
						label = "label";
					} else if (cylerenAdView.showAt.equals("end")) {
						label = "label_end";
					}
					if (!hashtables[0].containsKey(label)) {
						label = "label";
					}

					// Counts the entries that do not render the current item, as the action-list
					// builder does.
					int otherItemCount = 0;
					if(hashtables[0].containsKey("menu")) {
						int adMenuIndex = (Integer) hashtables[0].get("menu");
						for(int i=0;i<cylerenAdView.hashTableOfMenu[adMenuIndex].length;i++) {
							if(cylerenAdView.hashTableOfMenu[adMenuIndex][i].containsKey("render")) {
								int renderIndex = (Integer) cylerenAdView.hashTableOfMenu[adMenuIndex][i].get("render");
								if(cylerenAdView.currentRenderIndex == renderIndex) {
									continue;
								}
							}
							otherItemCount++;
						}

					}

					// A video with nothing else to offer gets Replay on the left key. Otherwise
					// the key table's label opens the action list. Example: label "More" and two
					// other entries give "More" with the actions icon and code -3.
					if(otherItemCount == 0 && cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("video")) {
						menuItemCodes[optionsmenusize] = -1;
						if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].containsKey("replay")) {
							cylerenAdView.setLskLabel(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("replay").toString());
							cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("replay")));
						} else {
							cylerenAdView.setLskLabel("Replay");
							cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("replay")));
						}
						optionsmenusize++;
					} else if(hashtables[0].containsKey(label)) {
						menuItemCodes[optionsmenusize] = -3;
						cylerenAdView.setLskLabel(hashtables[0].get(label).toString());
						cylerenAdView.setLeftIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("actions")));
						optionsmenusize++;
					}

					if(hashtables.length == 2 && cylerenAdView.cylerenConfigBundle != null) {

						if (cylerenAdView.showAt.equals("start")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("skipLabel");
						} else if (cylerenAdView.showAt.equals("end")) {
							dismissLabel = cylerenAdView.cylerenConfigBundle.getString("exitLabel");
						}

						if (!hashtables[1].containsKey("hide") || (hashtables[1].containsKey("hide") && !hashtables[1].get("hide").equals("true"))) {
							// Code -2 in slot 1 lets the right key dismiss the ad.
							menuItemCodes[1] = -2;
							cylerenAdView.setRskLabel(dismissLabel);
							cylerenAdView.setRightIcon(BitmapFactory.decodeResource(getResources(), getMenuIconId("skip")));
						}
					}
				}

			} else if(cylerenAdView != null) {
				// Form controls are labelled only once the form's scroll view is set.
				if(cylerenAdView.hashTableOfRender[cylerenAdView.currentRenderIndex].get("type").equals("form")) {
					if(cylerenAdView.formScrollViewSet) {
						showFormControls();
					}

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Delegates to initMenu; the early return there leaves an existing menu unchanged on repeated
	 * calls.
	 */
	public void listenContinuouslyForInitMenu() {
		initMenu();
	}

}
