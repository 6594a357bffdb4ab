/*
 * An activity that records an app session start or end in SharedPreferences, reports it once to a
 * tracking URL and then closes. onCreate reads the intent extras, recordSession flips the stored
 * start/end state, and buildTrackingUrl starts the worker and composes the query. run polls every
 * THREAD_SLEEP ms until trackingPending is set, fetches the URL once and finishes. finish clears
 * running, which ends that loop. onStop saves the analytics id the server may have returned and
 * refreshes the session time on an end visit.
 */
package mobi.cyleren.android.adengine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class CylerenAgent extends Activity implements Runnable, CylerenConstants {

	private Thread workerThread;
	private long loopStartTime;
	private long loopEndTime;
	private long loopElapsed;
	private Bundle intentExtras;
	public String PREFS_NAME = "";
	private String appName;
	private long sessionStartTime = 0;
	private boolean sessionTimerStarted = false;
	private String analyticsId = "0";
	private long sessionTime = 0;
	private volatile boolean running = false;
	private String trackingUrl = "";
	private volatile boolean trackingPending = false;
	private String sessionState = "";

	/**
	 * Percent-encodes only the listed characters; everything else, including '?' and non-ASCII,
	 * passes through. For example, "a b&c" becomes "a%20b%26c", because Integer.toHexString('&')
	 * is "26".
	 */
	private static String encodeParam(String param) {
		if (param == null)
			return null;

		StringBuffer sb = new StringBuffer();

		for (int x = 0; x < param.length(); x++) {
			char c = param.charAt(x);
			switch (c) {
			case ' ':
				sb.append("%20");
				break;
			case ':':
				sb.append("%3A");
				break;
			case '-':
				sb.append("%2D");
				break;
			case '/':
				sb.append("%2F");
				break;
			case '<':
				sb.append("%3C");
				break;
			case '>':
				sb.append("%3E");
				break;
			case '&': case '=': case '#': case '%': case '+':
				sb.append("%" + Integer.toHexString(c).toUpperCase());
				break;
			default:
				sb.append(c);
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * Prefs live in a file named "propId_appName". Each launch toggles sessionTimerStarted: a
	 * start visit stores the current time, and the next visit is an end that stores elapsed time.
	 * For example, a start at 1000 ms followed by an end at 61000 ms stores 60000. Any exception,
	 * such as absent extras, finishes the activity.
	 */
	private void recordSession() {
		try {
			final PackageManager pm = getApplicationContext().getPackageManager();
			final ApplicationInfo ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			appName = (String) ai.loadLabel(pm);
			if(appName != null) {
				StringBuilder buildPrefsName = new StringBuilder();
				buildPrefsName.append(intentExtras.getString("propId"));
				buildPrefsName.append("_");
				buildPrefsName.append(appName);
				PREFS_NAME = buildPrefsName.toString();
			} else {
				PREFS_NAME = intentExtras.getString("propId");
			}
			SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			sessionTimerStarted = sp.getBoolean("sessionTimerStarted", false);
			analyticsId = sp.getString("cylerenAnalyticsId", "0");
			sessionStartTime = sp.getLong("sessionStartTime", 0);
			sessionTime = sp.getLong("sessionTime", 0);
			SharedPreferences.Editor editor = sp.edit();
			if (!sessionTimerStarted) {
				sessionState = "start";
				editor.putBoolean("sessionTimerStarted", true);
				editor.putLong("sessionTime", 0);
				sessionStartTime = System.currentTimeMillis();
				editor.putLong("sessionStartTime", sessionStartTime);
			} else {
				sessionState = "end";
				editor.putBoolean("sessionTimerStarted", false);
				sessionTime = System.currentTimeMillis() - sessionStartTime;
				editor.putLong("sessionTime", sessionTime);
			}
			editor.commit();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Returns a stream only for HTTP 200, and null otherwise or on error (the activity is
	 * finished). The server's id header is kept only for a start visit.
	 */
	private InputStream fetchUrl(String url) {
		InputStream inputStream = null;
		try {
			URL address = new URL(url);
			URLConnection webConn = address.openConnection();
			if (!(webConn instanceof HttpURLConnection)) {
				throw new IOException("Not an HTTP connection");
			}
			HttpURLConnection httpConn = (HttpURLConnection) webConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
				if (webConn.getHeaderField("X-VSER-ANALYTIC-ID") != null && sessionState.equals("start")) {
					analyticsId = webConn.getHeaderField("X-VSER-ANALYTIC-ID");
				}
			} else {
				inputStream = null;
			}
		} catch (Exception e) {
			finish();
		}
		return inputStream;
	}

	/**
	 * The worker starts first but waits on trackingPending, which is set only after the whole URL
	 * is built, so it never fetches a partial URL. Each device field sits in its own try so one
	 * failure drops just that field.
	 */
	private void buildTrackingUrl() {
		String name = "";
		try {
			workerThread = new Thread(this);
			workerThread.start();
			trackingUrl = "https://s.cyleren.mobi/analytic/track.php?propId=" + intentExtras.getString("propId");
			if (sessionState.equals("start")) {
				trackingUrl += "&vr=" + encodeParam("0.0.8");
				try {
					WebView dummyWebView = new WebView(getApplicationContext());
					String userAgent = dummyWebView.getSettings().getUserAgentString();
					trackingUrl += "&ua=" + encodeParam(userAgent);
				} catch (Exception e) {
				}
				try {
					String lc = Locale.getDefault().getLanguage();
					if (lc != null)
						trackingUrl += "&lc=" + encodeParam(lc);
				} catch (Exception e) {
				}
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				try {
					String im = tm.getDeviceId();
					if (im != null)
						trackingUrl += "&im=" + encodeParam(im);
				} catch (Exception e) {
				}
				String aid;
				try {
					aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					if (aid != null)
						trackingUrl += "&aid=" + encodeParam(aid);
				} catch (Exception ex) {
				}
				try {
					String no = tm.getNetworkOperator();
					if (no != null)
						trackingUrl += "&no=" + encodeParam(no);
				} catch (Exception ex) {
				}
				try {
					String so = tm.getSimOperator();
					if (so != null)
						trackingUrl += "&so=" + encodeParam(so);
				} catch (Exception ex) {
				}
				try {
					int type = tm.getPhoneType();
					// Cell id and area code are added only on GSM phones, and -1 means the value
					// is unknown.
					if (type == TelephonyManager.PHONE_TYPE_GSM) {
						int cid = ((GsmCellLocation) tm.getCellLocation()).getCid();
						if (cid != -1)
							trackingUrl += "&ce=" + encodeParam("" + cid);
						int lac = ((GsmCellLocation) tm.getCellLocation()).getLac();
						if (lac != -1)
							trackingUrl += "&lac=" + encodeParam("" + lac);
					}
				} catch (Exception ex) {

				}
				try {
					if (intentExtras.containsKey("analyticsName")) {
						name = intentExtras.getString("analyticsName");
						trackingUrl += "&mn=" + encodeParam(name);
					} else if(appName != null) {
						name = appName;
						trackingUrl += "&mn=" + encodeParam(name);
					}
				} catch (Exception ex) {
				}
			}
			// uId and session time are sent only for a stored id above 0, and the default "0"
			// sends an empty uId. A non-numeric id makes parseInt throw, which finishes the
			// activity without sending.
			if (analyticsId != null && Integer.parseInt(analyticsId) > 0) {
				trackingUrl += "&uId=" + encodeParam(analyticsId);
				trackingUrl += "&st=" + encodeParam("" + sessionTime);
			} else {
				trackingUrl += "&uId=";
			}
			trackingPending = true;
		} catch (Exception ex) {
			finish();
		}
	}

	/**
	 * Clearing running also stops the worker loop in run.
	 */
	public void finish() {
		super.finish();
		running = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = true;
		try {
			intentExtras = getIntent().getExtras();
			recordSession();
			buildTrackingUrl();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cylerenAnalyticsId", analyticsId);
		// On an end visit, the time is recomputed from the stored start so it also covers this
		// activity's own lifetime.
		if (sessionState.equals("end")) {
			sessionTime = System.currentTimeMillis() - sessionStartTime;
			editor.putLong("sessionTime", sessionTime);
		}
		editor.commit();
	}

	/**
	 * Each pass takes at least THREAD_SLEEP ms: a pass that used 30 ms sleeps 50 more of the 80.
	 * After one fetch the activity finishes, which ends the loop.
	 */
	public void run() {
		try {
			while (running) {
				loopStartTime = System.currentTimeMillis();
				if (trackingPending) {
					InputStream reply = fetchUrl(trackingUrl);
					if (reply != null)
						reply.close();
					finish();
					trackingPending = false;
				}
				loopEndTime = System.currentTimeMillis();
				loopElapsed = loopEndTime - loopStartTime;
				if (loopElapsed < THREAD_SLEEP) {
					Thread.sleep(THREAD_SLEEP - loopElapsed);
				} else {
					Thread.yield();
				}
			}
		} catch (Exception ex) {
			finish();
		}
	}

}
