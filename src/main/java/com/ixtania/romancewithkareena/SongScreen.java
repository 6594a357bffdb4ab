/*
 * Shows a song list fetched from a server and streams the chosen song through one MediaPlayer kept
 * in static fields, so playback and the loaded list outlive a recreated screen. A background
 * thread parses the list and posts a result code to SongsHandler, which fills the ListView. List
 * taps and the prev, next and play/pause buttons choose a position and call startMediaPlayer,
 * whose asynchronous preparation finishes in onPrepared. A stored preference value chooses between
 * a song's own URL and a full-song stream URL, which is cached per song id. A one-second handler
 * loop refreshes the times and seek bar, and a phone-state listener pauses and resumes playback
 * around calls.
 */
package com.ixtania.romancewithkareena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.ParserHelper;
import com.ixtania.data.SocialNetworking;
import com.ixtania.data.Song;
import com.ixtania.data.SongsAdapter;
import com.ixtania.data.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Serves as its own listener for list taps, button clicks and player preparation and completion,
 * so every callback works on the same static player, list and views.
 */
public class SongScreen extends Activity implements AdapterView.OnItemClickListener,
		MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener, View.OnClickListener 
{

	/**
	 * Static so the static helpers can reach them; setupViews rebinds them to the new layout on
	 * every onCreate.
	 */
	static ImageView imgViewHome, imgViewShare,imgViewPrev,imgViewPlayPause,imgViewNext;
	ListView sListView; SongsAdapter adapter;
	static Context context;
	static Utility utility; 
	static ParserHelper parserObject; 
	static  MediaPlayer mMediaPlayer;
	String StreamingURL;
	Thread mThread;	
	public static HashMap<Integer, String> CompleteSongsURL;
	boolean isPhoneRinging = false;
	Typeface HeadingFont, SongFont, AlbumFont;
	static TextView txtSongName, txtAlbumName, txtDurationTime, txtCurrentTime, txtHeadingTitle;
	/**
	 * Index into Songs of the selected song; it starts at 0, so the first row counts as already
	 * selected before anything has played.
	 */
	static int  CurrentSongPosition = 0;
	/**
	 * True when there is no prepared song to resume, so play/pause must start a new stream instead
	 * of calling start() on the player.
	 */
	static boolean issongCompleted = true;
	public static boolean isActivityisRunning = false;
	public static boolean showProgressDialog = false;
	int PreiousCellPostion = -1;
	static String INAPP_Tag = "RomanceWithKareena-Songs";	  
	static boolean isSongPlaying = false;
	static SeekBar mSeekBar; static ImageView imgViewSongCover;
	/**
	 * Last playback position recorded by showMediaTiming; a drag past the buffered part snaps back
	 * to it.
	 */
	int temp_progress = 0;
	static Song CurrentSong;
	static Vector<Song> Songs;
	/**
	 * Cover cache keyed by thumbnail URL; it is created once and survives new instances because it
	 * is static.
	 */
	static HashMap<String, Bitmap> AlbumArts;
	static Bitmap currentAlbumArt;
	Thread AlbumThread;
	CallStateListener mCallStateListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs_screen);		 
		Constant.isActivityisRunning = true;  
		setupViews();
	}
	
	
	private void setupViews()
	{	
		context = this;
		sListView = (ListView) findViewById(R.id.song_listview);
		utility = new Utility(this);
		parserObject = new ParserHelper(this);
		sListView.setOnItemClickListener(this);
        
		imgViewHome  =(ImageView)findViewById(R.id.img_btn_home);
		imgViewShare  =(ImageView)findViewById(R.id.img_btn_share);
		imgViewPrev  =(ImageView)findViewById(R.id.img_btn_prev);
		imgViewPlayPause  =(ImageView)findViewById(R.id.img_btn_playpause);
		imgViewNext  =(ImageView)findViewById(R.id.img_btn_next);
		imgViewSongCover= (ImageView)findViewById(R.id.img_Song_Image);
		
		imgViewHome.setOnClickListener(this);
		imgViewShare.setOnClickListener(this);
		imgViewPrev.setOnClickListener(this);
		imgViewPlayPause.setOnClickListener(this);
		imgViewNext.setOnClickListener(this);
		
		//Admob 
		 AdView adview = (AdView)findViewById(R.id.adView1);
		 AdRequest request = new AdRequest();
	     adview.loadAd(request);
	     
		txtHeadingTitle = (TextView)findViewById(R.id.heading_title_songs); 
		txtSongName = (TextView)findViewById(R.id.txt_Song_Name); 
		txtAlbumName = (TextView)findViewById(R.id.txt_Song_Album); 
		txtDurationTime =(TextView) findViewById(R.id.txt_duration);
		txtCurrentTime =(TextView) findViewById(R.id.txt_current);
		mSeekBar = (SeekBar)findViewById(R.id.mediaplayer_progress_bar);
		mSeekBar.setEnabled(false);
		
		// Songs is static, so the list is downloaded only once. Otherwise the stored result code
		// is replayed, and when it is 1 the handler rebuilds the adapter from the cached Vector.
		if(Songs==null)
		{
			utility.showProgressDialog(Constant.LoadingSongsList);
			loadPreviewSongsDataListFromServer();
		}
		else	
			SongsHandler.sendEmptyMessage(Constant.Error_Code);
		
		// Controls stay off until the list arrives (SongsHandler) or a song is prepared
		// (onPrepared).
		disablePlayerControl();	
		
		
		// A surviving player with an unfinished song means this is a recreated screen, so the
		// play/pause icon, cover, seek range and timing loop are restored from the static state.
		if(mMediaPlayer==null)
			mMediaPlayer = new MediaPlayer();
		else if(!issongCompleted)
		{
			if( mMediaPlayer.isPlaying())
			{
			  	enablePlayerControl();
			  	imgViewPlayPause.setImageResource(R.drawable.mpause);
			}
			else
				imgViewPlayPause.setImageResource(R.drawable.mplay);
				
			
			// Cache hit shows the downloaded cover; a missing or null entry falls back to the
			// default art.
			Bitmap album_Cover = AlbumArts.get(CurrentSong.getThumbImageUrl());		 
			 if(album_Cover!=null)			    	
				 imgViewSongCover.setImageBitmap(album_Cover);
			 else			    	              
				 imgViewSongCover.setImageResource(R.drawable.album_art);
			 
			 mSeekBar.setMax(mMediaPlayer.getDuration());
			 showMediaTiming();
		}
			
        // The listeners are set again on every create because they point at this instance, not at
        // any earlier one.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	        
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		
        	}
        	
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		
        	}
        	
        	// Progress is in milliseconds because the max is set to the duration, so it can be
        	// passed straight to seekTo.
        	public void onProgressChanged(SeekBar seekBar, int progress,
        			boolean fromUser) {
        		if( fromUser )
        		{
        			// Seeking is only allowed inside the already buffered part
        			int secProgress = seekBar.getSecondaryProgress();
        			// Secondary progress marks how far the stream has buffered; any position at or
        			// beyond it is refused by restoring temp_progress.
        			if(secProgress > progress)        			
        				 mMediaPlayer.seekTo(progress);    
        			else        				
        				seekBar.setProgress(temp_progress);        				
        		}
        	}
		});
        
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
        	
			
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Converts the buffered percentage into seek-bar units with integer math. With a
				// max of 250000 ms and 40 percent, 250000/100 = 2500 and 2500 * 40 = 100000. The
				// division happens first, so a max of 12345 gives 123 * 40 = 4920.
				mSeekBar.setSecondaryProgress(mSeekBar.getMax()/100 * percent);
			}
		});        
        
        if(AlbumArts==null)        	
        	AlbumArts = new HashMap<String, Bitmap>();
        
    	HeadingFont = Typeface.createFromAsset(getAssets(), "fonts/LFAXD.TTF");
    	SongFont = Typeface.createFromAsset(getAssets(), "fonts/LFAX.TTF");
    	AlbumFont = Typeface.createFromAsset(getAssets(), "fonts/LFAXI.TTF");
    	if(HeadingFont!=null)
    		txtHeadingTitle.setTypeface(HeadingFont);
    	if(AlbumFont!=null)
    		txtAlbumName.setTypeface(AlbumFont);
    	if(SongFont!=null)    	
    	{
    		txtSongName.setTypeface(SongFont);
    	}	
		
		// Call-state events pause and resume playback. Any exception while registering is ignored,
		// and the screen then works without call handling.
		mCallStateListener = new CallStateListener();
		try {
				TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				if(mgr!=null)
					mgr.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch(Exception e){	}
		
		// onPause sets this cache to null, and it is only recreated here, so after a pause
		// GetAndPlayCompleteSong fetches the full-song URL again.
		if (CompleteSongsURL ==null)
			CompleteSongsURL = new HashMap<Integer, String>();
		
	}
	
	static void disablePlayerControl()
	{
		imgViewSongCover.setEnabled(false);
		imgViewPrev.setEnabled(false);
    	imgViewNext.setEnabled(false);	    	
    	imgViewPlayPause.setEnabled(false); 
    	mSeekBar.setEnabled(false);
	}
	
	static void enablePlayerControl()
	{
		imgViewSongCover.setEnabled(true);
		imgViewPrev.setEnabled(true);
    	imgViewNext.setEnabled(true);	    	
    	imgViewPlayPause.setEnabled(true); 
    	mSeekBar.setEnabled(true);
	}
	/**
	 * Parses the song list off the UI thread and reports through SongsHandler, which runs on the
	 * thread that created it.
	 */
	private void  loadPreviewSongsDataListFromServer()
	{
		mThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Songs = parserObject.getAudioSongsDetails(Constant.AUDIO_SONGS_URL);
				}						
				catch (Exception ex)
				{
					Constant.Error_Code = 2;
				}
				// The message is sent even when parsing throws, which counts as a server error;
				// Songs then keeps whatever value it had before.
				SongsHandler.sendEmptyMessage(Constant.Error_Code);
			}
		};
		mThread.start();
	}
	void stopThread()
	{
		if(mThread!=null && mThread.isAlive())
		{
			mThread.interrupt();                    
	        if(mThread.isInterrupted())
	        	mThread=null;	    
		}		
	}
	/**
	 * msg.what is the result code: 1 shows the list or a no-data dialog when it is empty, 2 a
	 * server error and 3 a network error. A code of 1 with a null Songs does nothing.
	 */
	public Handler SongsHandler = new Handler() 
	{
			public void handleMessage(Message msg) 
			{
				utility.hideProgressDialog();
				// The loader has already posted its message, so it is interrupted here and the
				// reference is dropped once the interrupt flag reads as set.
				stopThread();
				if (msg.what == 1)
				{	
					if(Songs!=null)
					{
						if(Songs.size() > 0)
						{
							adapter = new SongsAdapter(SongScreen.this, Songs); 
							sListView.setAdapter(adapter);
							enablePlayerControl();
						}	
						else 
						{
							utility.showDialog(Constant.DataNotAvailable);
						}	
					}					
				} 
				else if (msg.what == 2) 
				{
					utility.showDialog(Constant.ServerErrorMessage);
				} 
				else if (msg.what == 3) 
				{
					utility.showDialog(Constant.NetworkErrorMessage);
				} 			
				
			}
	};
	/**
	 * Every catch in startMediaPlayer ends here.
	 */
	static void showDialogForMediaPlayer()
	{
		utility.hideProgressDialog();
		try
		{
	 	   utility.showDialog("Unable to play media file. Please try later.");
	 	   // back to idle, keeping this screen's listeners for the next song
	 	   mMediaPlayer.reset();
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * The argument is in milliseconds: 125000 gives 125 seconds, which shows as "02:05".
	 */
	static String showtime_curr(int timeInMillis) 
	{
	    int totsecs = timeInMillis/1000;
	    int min = totsecs/60;
	    // Minutes are not capped. For 605000 ms, totsecs is 605, min 10 and secs 5, giving
	    // "10:05"; 6000000 ms gives "100:00".
	    int secs =totsecs - (min*60);
	     if(secs<0)
	       secs = 0;
	    
	    String timerunning = "";
	    if(secs < 10)
	     {
	       if(min<10)
	  	       timerunning = "0"+min+":0"+secs;
	  	      
	       else
	 	       timerunning = min+":0"+secs;
	     }
	    else
	    { 
	       if(min<10)
	       timerunning = "0"+min+":"+secs;
	       else
	    	   timerunning = min+":"+secs;
	    }
	    
	    return timerunning; 	    
	}	
	/**
	 * A null or empty value becomes "Unknown" so the title and album labels are never blank.
	 */
	static String  checkforEmpty(String s)
	{
		if(s==null || s.equalsIgnoreCase(""))
			s = "Unknown";
		return s;
	}
	/**
	 * Runs once prepareAsync has finished. It turns the controls on, loads the cover in the
	 * background, marks the song as resumable, sets the seek range to the duration in ms, and
	 * starts both playback and the one-second timing loop. Any exception is ignored.
	 */
	public void onPrepared(MediaPlayer mp) 
	{
		try
		{
			utility.hideProgressDialog();
			enablePlayerControl();
			loadSongCoverImage();
			mMediaPlayer.setOnCompletionListener(this);
			issongCompleted=false;
			mSeekBar.setMax(mMediaPlayer.getDuration());	      
            mp.start();
			imgViewPlayPause.setImageResource(R.drawable.mpause);
			showMediaTiming();			
		}		
		catch (Exception ex)
		{
			
		}	 
	}
	/**
	 * Stops and resets the player back to idle before setting a new source, since setDataSource
	 * needs that state. prepareAsync returns immediately and playback begins in onPrepared;
	 * controls stay disabled until then. Any failure shows a dialog and resets the player.
	 */
	private static void startMediaPlayer(String Song_url)
	{
		disablePlayerControl();       
        try
        {		
        	if( mMediaPlayer !=null)
    		{	
	        	if (mMediaPlayer.isPlaying())
	        		mMediaPlayer.stop();
		    	mMediaPlayer.reset();
    		}
        	else
        		mMediaPlayer = new MediaPlayer();
			
        	mMediaPlayer.setDataSource(context, Uri.parse(Song_url));
        	mMediaPlayer.prepareAsync();
        }
    	catch (IllegalArgumentException e)
        {
    		showDialogForMediaPlayer();
        }
        catch (SecurityException e)
        {	
        	showDialogForMediaPlayer();
         }
        catch (IllegalStateException e)
        {
        	showDialogForMediaPlayer();
        }
        catch (IOException e) 
        {	        	
        	showDialogForMediaPlayer();
        }
        catch(Exception ex)
        {        	
        	showDialogForMediaPlayer(); 
        }
	}
	
	/**
	 * Refreshes the labels and seek bar, records the position in temp_progress, and posts message
	 * 0 one second later. mHandler reposts only while the player is playing, so pausing or
	 * finishing ends the loop.
	 */
	private void showMediaTiming()
	{
		txtSongName.setText(""+checkforEmpty(CurrentSong.getTrackName()));
		txtAlbumName.setText(""+checkforEmpty(CurrentSong.getAlbumName()));
		txtCurrentTime.setText(showtime_curr(mMediaPlayer.getCurrentPosition()));
		txtDurationTime.setText(showtime_curr(mMediaPlayer.getDuration()));
		mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
		temp_progress =  mSeekBar.getProgress();
		mHandler.sendEmptyMessageDelayed(0, 1000);
		isSongPlaying = true;
	}
	/**
	 * Message 0 is the timing tick and message 3 means the cover download has finished; any other
	 * code is ignored.
	 */
	private Handler mHandler= new Handler()
	{
		public void handleMessage(Message msg)
		{	
			if(msg.what==0)
			{
				if( mMediaPlayer!= null)
				{					
					if(mMediaPlayer.isPlaying())
					{
	
						showMediaTiming();
					}
				}
			}
			if (msg.what == 3) 
			{
				if(currentAlbumArt!=null)
					imgViewSongCover.setImageBitmap(currentAlbumArt);
				stopAlbumThread();
			}
		 
		}
	};
	
	void loadSongCoverImage()
	{
		// the song being prepared now, though another may be chosen while its cover downloads
		final String thumbUrl = CurrentSong.getThumbImageUrl();
		AlbumThread = new Thread() 
		{
			@Override
			public void run() 
			{
				// A failed download is cached as well, so containsKey returns true for that URL
				// from then on and no second download is tried.
				boolean isAlbumImageExits = AlbumArts.containsKey(thumbUrl);
				if(!isAlbumImageExits)
				{
					currentAlbumArt = parserObject.DownloadThumbImage(thumbUrl);
					AlbumArts.put(thumbUrl, currentAlbumArt);
				}
				else
					currentAlbumArt = AlbumArts.get(thumbUrl);
				
				// Views are touched only from the handler, which runs on the thread that created
				// it, not from this worker.
				mHandler.sendEmptyMessage(3);				
			}			
		};
		AlbumThread.start();
	}	
	void stopAlbumThread()
	{
		if(AlbumThread !=null && AlbumThread.isAlive())
		{
			AlbumThread.interrupt();                    
	        if(AlbumThread.isInterrupted())
	        	AlbumThread=null;	    
		}		
	}
	/**
	 * Clears the finished song and, depending on the stored preference value, either offers the
	 * dialog (value 0) or advances to the next song in the list.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		try
		{  
		    issongCompleted=true;	
		    // Code 1 matches neither branch of mHandler, so it causes no update.
		    mHandler.sendEmptyMessage(1);
		    stopMediaPlayer(true);         
		    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		    int code = mSharedPreferences.getInt(INAPP_Tag, 1);
		    if(code==0)
				showInAppDialog();
			
		    else
		    	playSongFromList(true);
		} 
		catch (Exception ex)
		{
	   			
		}	 
	}
	
	 /**
	  * Clears the labels, seek bar, cover and play icon. The player itself is stopped and reset
	  * only when ResetMediaPlayer is true; exceptions are ignored.
	  */
	 static void stopMediaPlayer(boolean ResetMediaPlayer)
	   {
		 try
		 { 
			 isSongPlaying = false; 
			 
			 mSeekBar.setProgress(0);
			 mSeekBar.setSecondaryProgress(0); 
			 txtSongName.setText("");
			 txtAlbumName.setText(""); 
			 txtDurationTime.setText("00:00");
			 txtCurrentTime.setText("00:00");
			 imgViewPlayPause.setImageResource(R.drawable.mplay);
			 imgViewSongCover.setImageResource(R.drawable.album_art);
			 
			 
			if(ResetMediaPlayer && (mMediaPlayer!=null))
			{
				if(mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.reset();
			}   
			 
		 }
		 catch(IllegalStateException ex)
		 {
			 
		 }
		 catch(Exception ex)
		 {
			
		 }
	   }
	/**
	 * Yes fetches and plays the full version of the current song; No only closes the dialog.
	 */
	private void showInAppDialog()
	{        
		   	 AlertDialog.Builder confirmBox = new AlertDialog.Builder(context);
		   	 confirmBox.setIcon(android.R.drawable.ic_dialog_info);
		   	 confirmBox.setTitle(""+Utility.ApplicationName);
		     confirmBox.setMessage("Do you want to activate all feature for Romance with Kareena?");
		     
		     confirmBox.setPositiveButton("Yes",new DialogInterface.OnClickListener()
		     {
		    	 public void onClick(DialogInterface dialog, int whichButton)
		         { 
		    		 dialog.dismiss();
		    		 GetAndPlayCompleteSong();    		
		    	 }
		     });
		
		     confirmBox.setNegativeButton("No",new DialogInterface.OnClickListener()
		     { 
		    	 public void onClick(DialogInterface dialog, int whichButton)
		         {
		        	 dialog.dismiss();
		         }
		    });	       
		 confirmBox.show();
	}
	
	/**
	 * Resolves a full-song stream URL for CurrentSong. A cached URL for the song id plays at once.
	 * Otherwise the request goes to parseDataForFullAudioSongsFeature; InAppProcessIsCompleted can
	 * then take a stream URL, cache it and play it. Both paths need utility.isconnected.
	 */
	private void GetAndPlayCompleteSong()
	{
		
		utility.showProgressDialog("Loading song..");
		try
		{
			// A negative index wraps to the last song.
			if(CurrentSongPosition < 0)
				CurrentSongPosition = Songs.size()-1;
			else if(CurrentSongPosition > Songs.size())
				CurrentSongPosition = 0;
			CurrentSong = Songs.get(CurrentSongPosition);
			if(CurrentSong!=null)
			{
				if(CompleteSongsURL!=null)
				{
					if(!CompleteSongsURL.containsKey(CurrentSong.getId()))
					{
						if(utility.isconnected)				
							parserObject.parseDataForFullAudioSongsFeature(CurrentSong.getId());			
						else
							utility.showDialog(Constant.NetworkErrorMessage);	
						
					}
					else
					{
						if(utility.isconnected)	
							startMediaPlayer(CompleteSongsURL.get(CurrentSong.getId()));
						else
							utility.showDialog(Constant.NetworkErrorMessage);	
					}						
				}
				else
				{
					if(utility.isconnected)				
						parserObject.parseDataForFullAudioSongsFeature(CurrentSong.getId());			
					else
						utility.showDialog(Constant.NetworkErrorMessage);
					
				}				
			}		
			else
				utility.showDialog(Constant.DataNotAvailable);	
		}		
		catch (Exception ex) 
		{			
		}			
		
	}
	/**
	 * Takes a stream URL for CurrentSong. It turns a stored value of 0 into 1, so later tracks go
	 * through GetAndPlayCompleteSong, then caches the URL by song id and streams it.
	 */
	public static void InAppProcessIsCompleted(String StreamURL)
	{		
		try 
		{
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			int code = mSharedPreferences.getInt(INAPP_Tag, 1);
			if(code==0)
			{
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putInt(INAPP_Tag, 1);
				edit.commit();
			}	
			
			// An empty string or the literal "Exception" counts as no URL and shows the no-data
			// dialog.
			if(!"".equals(StreamURL) && !StreamURL.equals("Exception"))
			{
				if(CompleteSongsURL!=null)
					CompleteSongsURL.put(CurrentSong.getId(), StreamURL);
				
				if(utility.isconnected)	
					startMediaPlayer(StreamURL);
				else
					utility.showDialog(Constant.NetworkErrorMessage);
			}
			else
				utility.showDialog(Constant.DataNotAvailable);
			
		} 
		catch (Exception e) 
		{
									
		}		
	}
	/**
	 * Moves one step and wraps in both directions. With 5 songs, next from 4 gives 5, which
	 * becomes 0, and prev from 0 gives -1, which becomes 4.
	 */
	private void playSongFromList(boolean isIncrement)
	{
		if(utility.isconnected)
		{
		    issongCompleted = true;
			if(isIncrement)
				CurrentSongPosition = CurrentSongPosition+1;
			else
				CurrentSongPosition = CurrentSongPosition-1;	
			
		    if(CurrentSongPosition < 0)
		    	CurrentSongPosition=Songs.size()-1;
		    else if(CurrentSongPosition >= Songs.size())
		    	CurrentSongPosition=0;
		
		    stopMediaPlayer(true);
		    
		    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		    int code = mSharedPreferences.getInt(INAPP_Tag, 1);
		    // Value 0 plays the song's own URL directly; any other value, including the default 1,
		    // goes through the full-song lookup.
		    if(code==0)
		    {
		    	CurrentSong = Songs.get(CurrentSongPosition);
				if(CurrentSong!=null)				
					startMediaPlayer(CurrentSong.getSongUrl());		
		    }
		    else
		    {
		    	GetAndPlayCompleteSong();
		    }
		}
		else
			utility.showDialog(Constant.NetworkErrorMessage);	
	}			
	/**
	 * A tap on a new row stops the current song and starts that row.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) 
    {
		utility =new Utility(this);		
		if(utility.isconnected)
		{
			if(CurrentSongPosition!=position)
			{
				CurrentSongPosition = position;
				stopMediaPlayer(true);
				CurrentSong = Songs.get(position);
				if(CurrentSong!=null)
				{
					FlurryAgent.onEvent("AudioListItemClicked- "+CurrentSong.getTrackName());
				    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			        int code = mSharedPreferences.getInt(INAPP_Tag, 1);
					if(code==0)			    
					   startMediaPlayer(CurrentSong.getSongUrl());	
					else
						GetAndPlayCompleteSong();
				}
				else
					utility.showDialog(Constant.DataNotAvailable);	
			}
			else if (CurrentSongPosition == position)
			{
				// Tapping the selected row acts as play/pause. The first tap on row 0 lands here
				// because the position starts at 0, and play/pause then starts that song because
				// issongCompleted is still true.
				imgViewPlayPause.performClick();
			}
		} 
		else
			utility.showDialog(Constant.NetworkErrorMessage);	
		
    }
	
		/**
		 * Prepares the share text: MessageType 0 while a song is playing, 1 otherwise. The track
		 * name is set only when a current song is found.
		 */
		private void setDataForSocialNetworking() 
		{
			if(Songs!=null)
			{
				if(Songs.size() > 0)
				{
					CurrentSong = Songs.get(CurrentSongPosition);
					if(CurrentSong!=null)
					{
						if(mMediaPlayer!=null)
						{
							if(mMediaPlayer.isPlaying())
								SocialNetworking.MessageType = 0;
							else
								SocialNetworking.MessageType = 1;
								
						}
						else
							SocialNetworking.MessageType = 1;
						
						SocialNetworking.CurrentTrackNameForSharing = CurrentSong.getTrackName();
					}	
					else
						SocialNetworking.MessageType = 1;
				}
			}	
			else
				SocialNetworking.MessageType = 1;
		}

		public void onClick(View v) 
		{
			utility =new Utility(this);		
			if ( v == imgViewHome )
			{
				finish();
			}
			else if (v == imgViewShare)
			{
				setDataForSocialNetworking();
				FlurryAgent.onEvent("AudioList-ShareButtonClicked");
				utility.showShareDialog();
			}
			else if (v == imgViewPrev)
			{
				playSongFromList(false);				
			}
			else if (v == imgViewNext)
			{
			   playSongFromList(true);				
			}
			else if (v == imgViewPlayPause)
			{
			    if(mMediaPlayer!=null)
			    {
			    	// Pausing stops the timing loop, because the next tick finds the player not
			    	// playing, and disables seeking.
			    	if(mMediaPlayer.isPlaying())
			    	{
			    		imgViewPlayPause.setImageResource(R.drawable.mplay);
			    		mMediaPlayer.pause();
			    		isSongPlaying = false;
			    		mHandler.sendEmptyMessage(1);
			    		mSeekBar.setEnabled(false);
			    	}
			    	else
			    	{
			    		 // A prepared, unfinished song resumes in place and restarts the tick
			    		 // loop; otherwise a new stream is started for CurrentSongPosition.
			    		 if(!issongCompleted)
			    		 {
			    			 imgViewPlayPause.setImageResource(R.drawable.mpause);
			    			 mMediaPlayer.start();
			    			 mHandler.sendEmptyMessage(0);
			    			 mSeekBar.setEnabled(true);
			    		 }
			    		 else
			    		 {
			    			 if(utility.isconnected)
					         {
			    				 SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
						         int code = mSharedPreferences.getInt(INAPP_Tag, 1);
						         if(code==0)
						         {
						        	 if(Songs!=null)
						        	 {
						        		 CurrentSong = Songs.get(CurrentSongPosition);
						        		 startMediaPlayer(CurrentSong.getSongUrl());
						        		 mSeekBar.setEnabled(true);
						        	 }
						         }
						         else
						         {
						        	 GetAndPlayCompleteSong();
						         }
					         }
					         else
					        	 utility.showDialog(Constant.NetworkErrorMessage);	
			    		 }			    		
			    	} 	
			    }
			    else			    
			    	utility.showDialog(Constant.DataNotAvailable);			    
			}
				
		}		
		 @Override
		    public void onStart() 
		 {
		        super.onStart();
		        // The analytics session opened here is closed in onStop, pairing the two with the
		        // screen's visibility.
		        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		 }
		 
		 @Override
		    public void onStop() 
		 {
		        super.onStop();
		        FlurryAgent.onEndSession(this);
		 	}
		 @Override
		protected void onPause()
		{
		    Constant.isActivityisRunning= false;
		    // Drops the full-song URL cache on every pause; GetAndPlayCompleteSong and
		    // InAppProcessIsCompleted both allow for a null map.
		    CompleteSongsURL =null;
		    utility.hideProgressDialog();
		    super.onPause();
		}
		 @Override
		 protected void onDestroy()
		 {
			 TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			 if(mgr!=null)
				 mgr.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
			 super.onDestroy();
		 }
		 @Override
		 protected void onResume()
		 {
			 Constant.isActivityisRunning = true;
			 super.onResume();
		}
	//****************************Call Listener Class**********************************//
		 class CallStateListener extends PhoneStateListener
		 {
					
			/**
			 * Ringing and off-hook both pause a playing song and set isPhoneRinging; idle resumes
			 * only when that flag is set.
			 */
			public void onCallStateChanged(int state, String incomingNumber) 
			{				
				switch (state)
				{
				    case TelephonyManager.CALL_STATE_IDLE:
				    	if((isPhoneRinging))
						{
							if(mMediaPlayer!=null)
							{ 
								// isSongPlaying is still true after a call paused the song, but
								// false after a user pause, so only songs stopped by a call
								// resume. isPhoneRinging is cleared only when playback actually
								// resumes.
								if(isSongPlaying)
								{
									mMediaPlayer.start();
									imgViewPlayPause.setImageResource(R.drawable.mpause);
									mHandler.sendEmptyMessage(0);
									isPhoneRinging=false;
								}
							}	    		
						}	 				       		 
				         break;
				      case TelephonyManager.CALL_STATE_OFFHOOK:
				    	  isPhoneRinging=true;
				    	  if(mMediaPlayer!=null)
				    	  {
				    		 if(mMediaPlayer.isPlaying())
								{
				    			 mMediaPlayer.pause();
								 imgViewPlayPause.setImageResource(R.drawable.mplay);
								 mHandler.sendEmptyMessage(1);
								}
				    	  }	 
				         break;
				      case TelephonyManager.CALL_STATE_RINGING:
				    	  isPhoneRinging=true;	    	 	
				    	if(mMediaPlayer!=null)
						{				    		
						 if(mMediaPlayer.isPlaying())
							{
							  mMediaPlayer.pause();
							  imgViewPlayPause.setImageResource(R.drawable.mplay);
							  mHandler.sendEmptyMessage(1);
							}
						}	 
						break;
				      default:
				      break;
				}
				super.onCallStateChanged(state, incomingNumber);
		}
     }
	
}
