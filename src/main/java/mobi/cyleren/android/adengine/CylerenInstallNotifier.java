/*
 * Sends a one-time install notification, then hands over to the app's Splash screen. onCreate
 * checks a private preferences file named after the app label. If its "install" flag is already
 * true, the activity finishes at once. Otherwise onCreate builds a GET URL from manifest metadata
 * and device details and starts a worker thread. The thread's run loop sends the request, and the
 * flag is set only on an HTTP 200 reply. Every exit path goes through finish(), which restarts the
 * session clock and opens Splash.
 */
package mobi.cyleren.android.adengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;

import com.ixtania.romancewithkareena.Splash;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class CylerenInstallNotifier extends Activity implements Runnable
{
	/**
	 * Runs this activity's run loop; it is started only when no install has been recorded yet.
	 */
	private Thread notifierThread;
	/**
	 * Loop condition for run(); it is set true in onCreate before the thread starts and false in
	 * finish(), which ends the loop.
	 */
	private boolean running = false;
	private String notifyUrl;
	/**
	 * Static so sendInstallNotification, running on the worker thread, can write the flag that
	 * onCreate reads on the next launch.
	 */
	public static SharedPreferences settingsForNotifier;
	private long loopStartTime;
	private long loopEndTime;
	private long elapsedTime;
	/**
	 * Set once the URL is complete, so the worker sends exactly one request per run.
	 */
	private boolean pendingNotify;
	
	public CylerenInstallNotifier() {
		notifyUrl = "";
		pendingNotify = false;
	}
	
	/**
	 * Percent-encodes only the listed characters and copies all others unchanged; for example, "My
	 * App-1" becomes "My%20App%2D1". The characters &, =, #, % and + take their hex code point, so
	 * & becomes %26 and + becomes %2B. A null input gives null.
	 */
	private static String escapeUrlValue( String inStr )
    {
            StringBuffer outStr;
            if ( inStr != null )
            {
                    outStr = new StringBuffer();
                    for ( int i = 0; i < inStr.length(); i++ )
                    {
                            char charAt = inStr.charAt( i );
                            switch ( charAt )
                            {
                                    case ' ':
                                    outStr.append( "%20" );
                                    continue;
                                    case '-':
                                    outStr.append( "%2D" );
                                    continue;
                                    case '/':
                                    outStr.append( "%2F" );
                                    continue;
                                    case ':':
                                    outStr.append( "%3A" );
                                    continue;
                                    case '<':
                                    outStr.append( "%3C" );
                                    continue;
                                    case '>':
                                    outStr.append( "%3E" );
                                    continue;
                                    case '&': case '=': case '#': case '%': case '+':
                                    outStr.append( "%" + Integer.toHexString( charAt ).toUpperCase() );
                                    continue;
                                    default:
                                    outStr.append( charAt );
                            }
                    }
                    return outStr.toString();
            }
            return null;
    }
	
	/**
	 * Issues a blocking GET that follows redirects. Only a 200 response records the install, so
	 * any other status leaves the flag false and the next launch tries again. Any exception,
	 * including a non-HTTP URL, calls finish(); the returned stream is the null the method starts
	 * with.
	 */
	private InputStream sendInstallNotification(String notifyUrl)
    {
            InputStream urlInputStream = null;
            try
            {
                    URL url = new URL(notifyUrl);
                    URLConnection con = url.openConnection();
                    if ( con instanceof HttpURLConnection )
                    {
                    	HttpURLConnection http = (HttpURLConnection) con;
                    	http.setAllowUserInteraction( false );
                    	http.setInstanceFollowRedirects( true );
                    	http.setRequestMethod( "GET" );
                    	http.connect();
                            if ( http.getResponseCode() == HttpURLConnection.HTTP_OK )
                            {
                            	// commit writes the flag before the method returns, so the flag is
                            	// stored before finish() runs in the loop.
                            	SharedPreferences.Editor editor = settingsForNotifier.edit();
                            	editor.putBoolean("install", true);
                            	editor.commit();
                            }
                            http.disconnect();
                    }
                    else
                    {
                            throw new IOException( "Not an HTTP connection" );
                    }
            }
            catch ( Exception e )
            {
            	finish();
            }
            return urlInputStream;
    }
	
	/**
	 * Guarded by isFinishing, so the several paths that reach here (a failed request, the run loop
	 * and onCreate) leave the activity and open Splash only once. Clearing running also stops the
	 * worker loop.
	 */
	public void finish()
    {
            if ( isFinishing() )
                    return;
            super.finish();
            running = false;
            // Restarts the ad manager's session clock at the moment control passes to the app.
            CylerenAdManager.sessionStartTime = System.currentTimeMillis();
            startActivity(new Intent( getApplicationContext(), Splash.class) );
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        try	{
            PackageManager packageManager = getApplicationContext().getPackageManager();
    		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
    		String appLabel = ( String )(applicationInfo.loadLabel( packageManager ));
    		
    		// The preferences file name ends in "_notifier" and is keyed by the app label, so the
    		// install flag survives restarts.
    		settingsForNotifier = getSharedPreferences(appLabel+"_notifier", MODE_PRIVATE);
    		if ( settingsForNotifier.getBoolean( "install", false ) )
            {
                    finish();
            }
            else
            {
                    // Set before the thread starts so run() enters its loop.
                    running = true;
                    try
                    {
                            // Reads the notify URL from the application's meta-data; if this
                            // fails, notifyUrl keeps its empty default.
                            notifyUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("cylerenAndriodNotify");
                    }
                    catch ( Exception ex )
                    {
                    	
                    }
                    // Falls back to a fixed default endpoint when the metadata is missing or
                    // blank.
                    if ( notifyUrl.trim().length() == 0 )
                    {
                            notifyUrl = "https://notify.example/test/ti.php?";
                    }
                    // Each query parameter is added in its own try block, so a failure only drops
                    // that one parameter and the rest of the URL is still built.
                    try
                    {
                            String appName = ( String )(packageManager.getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA ).loadLabel( packageManager ));
                            if ( appName != null )
                                    notifyUrl += "&mn=" + escapeUrlValue( appName );
                    }
                    catch ( Exception ex )
                    {
                    	
                    }
                    try
                    {
                            String ua = new WebView(getApplicationContext()).getSettings().getUserAgentString();
                            notifyUrl += "&ua=" + escapeUrlValue( ua );
                    }
                    catch ( Exception ex )
                    {
                    	
                    }
                    TelephonyManager telephonyManager = ( TelephonyManager )getSystemService( 
                    Context.TELEPHONY_SERVICE );
                    try
                    {
                            String deviceId = telephonyManager.getDeviceId();
                            if ( deviceId != null )
                                    notifyUrl += "&im=" + escapeUrlValue( deviceId );
                    }
                    catch ( Exception ex )
                    {
                    	
                    }
                    try
                    {
                            String androidId = Settings.Secure.getString( getContentResolver(), 
                            Settings.Secure.ANDROID_ID);
                            if ( androidId != null )
                                    notifyUrl += "&aid=" + escapeUrlValue( androidId );
                    }
                    catch ( Exception ex )
                    {
                    	
                    }
                    try
                    {
                            String networkOperator = telephonyManager.getNetworkOperator();
                            if ( networkOperator != null )
                                    notifyUrl += "&no=" + escapeUrlValue( networkOperator );
                    }
                    catch ( Exception ex )
                    {
                            
                    }
                    try
                    {
                            String simOperator = telephonyManager.getSimOperator();
                            if ( simOperator != null )
                                    notifyUrl += "&so=" + escapeUrlValue( simOperator );
                    }
                    catch ( Exception ex )
                    	{
                               
                    	}
                    try
                    {
                            // Cell location is read only on GSM phones, where it can be cast to
                            // GsmCellLocation; a value of -1 is treated as unknown and skipped.
                            if ( telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM )
                            {
                                    int lac = ( ( GsmCellLocation )telephonyManager.getCellLocation() ).getLac();
                                    if ( lac != -1 )
                                            notifyUrl += "&lac=" + escapeUrlValue( lac + "" );
                            }
                    }
                    catch ( Exception ex )
                    {
                            
                    }
                    try
                    {
                            if ( telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM )
                            {
                                    int cid = ( ( GsmCellLocation )telephonyManager.getCellLocation() ).getCid();
                                    if ( cid != -1 )
                                            notifyUrl += "&ce=" + escapeUrlValue( cid + "" );
                            }
                    }
                    catch ( Exception ex )
                    {
                            
                    }
                    try
                    {
                            String language = Locale.getDefault().getLanguage();
                            if ( language != null )
                                    notifyUrl += "&lc=" + escapeUrlValue( language );
                    }
                    catch ( Exception ex )
                    {
                            
                    }
                    // The URL is complete before the flag is set and the thread is started, so the
                    // worker sees the finished notifyUrl.
                    pendingNotify = true;
                    notifierThread = new Thread(this);
                    notifierThread.start();
            }
    		
	
    	} catch ( Exception ex )
       	{
       		// Any failure in setup, such as a missing package entry, skips the notification and
       		// goes straight to Splash.
       		finish();
       	}

	}

	/**
	 * The lifecycle overrides only call the base class and add no behaviour.
	 */
	@Override
	protected void onDestroy() { super.onDestroy(); }

	@Override
	protected void onPause() { super.onPause(); }

	@Override
	protected void onRestart() { super.onRestart(); }

	@Override
	protected void onResume() { super.onResume(); }

	@Override
	protected void onStart() { super.onStart(); }

	@Override
	protected void onStop() {  super.onStop(); }

	/**
	 * Each pass sleeps for whatever is left of THREAD_SLEEP; a 30 ms pass under a 100 ms period
	 * sleeps 70 ms, and a longer pass just yields. Once finish() clears running, the loop exits
	 * after the current pass. An interrupt or any other exception ends the thread silently.
	 */
	public void run()
    {
            try
            {
                    while ( running )
                    {
                    		loopStartTime = System.currentTimeMillis();
                       
                            if(pendingNotify) {
                            	// send install notification...
                            	sendInstallNotification(notifyUrl);
                            	finish();
                                pendingNotify = false;
                            }
                            
                            loopEndTime = System.currentTimeMillis();
                            elapsedTime = loopEndTime - loopStartTime;
                            if ( elapsedTime < CylerenConstants.THREAD_SLEEP )
                            {
                                    Thread.sleep( CylerenConstants.THREAD_SLEEP - elapsedTime );
                            }
                            else
                            {
                                    Thread.yield();
                            }
                    }
            }
            catch ( Exception ex )
            {
            }
    }
}
