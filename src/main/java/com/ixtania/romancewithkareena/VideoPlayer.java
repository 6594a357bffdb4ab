/*
 * Plays one video from the URL passed in the launching intent's "url" extra, with a media
 * controller and a banner ad that is hidden once playback starts. setupViews attaches the
 * prepared, completion and error listeners before playVideoFile hands the URI to the VideoView, so
 * every callback finds its listener in place. When the stored VideoScreen.INAPP_Tag value is 0,
 * the prepared listener starts a one-second polling loop through mHandler that pauses at 30
 * seconds and asks the user to unlock. Yes stores 1 and resumes; No stops playback and closes the
 * screen.
 */
package com.ixtania.romancewithkareena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.Utility;

public class VideoPlayer extends Activity
{
	MediaController mediaController;
	Utility utility;
	Context context;
	private VideoView mVideoView;
	String videoURL = "";
	int counter = 0;
  
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		Constant.isActivityisRunning = true;
		setupViews();
	}
    
	private void setupViews()
    {
    	context = VideoPlayer.this;
    	utility = new Utility(VideoPlayer.this);
    	utility.showProgressDialog(Constant.LoadingVideo);
    	final AdView adview = (AdView) this.findViewById(R.id.adView1);
		AdRequest request = new AdRequest();
		adview.loadAd(request);
    	// The caller must put a "url" extra in the intent; VideoScreen does so before starting
    	// this activity.
    	videoURL = getIntent().getExtras().getString("url"); 
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mediaController = new MediaController(context);
        mVideoView.setMediaController(mediaController);
		// We also set an setOnPreparedListener in order to know when the video
		// file is ready for playback
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				
				// Pauses the song player held by SongScreen so the song and the video do not play
				// over each other; a null or already stopped player is left alone.
				if(SongScreen.mMediaPlayer != null)
    			{
    				if(SongScreen.mMediaPlayer.isPlaying())
    					SongScreen.mMediaPlayer.pause();
    			}
				
				adview.setVisibility(View.GONE);
				// Close the progress bar and play the video

				utility.hideProgressDialog();
				mVideoView.start();
				
				mVideoView.requestFocus();

				// Without the full feature, watch the playback position
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				// The default of 1 means a missing preference skips the time limit; only an
				// explicit stored 0 starts the polling loop.
				int code = mSharedPreferences.getInt(VideoScreen.INAPP_Tag, 1);
    			if (code == 0) {
    				mHandler.sendEmptyMessage(0);
    			}
			}
			
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end of the video closes the player and returns to the previous
				// screen.
				finish();
				
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			 @Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
					 utility.hideProgressDialog();
					// unhandled: VideoView tells the user and, on OK, completes, which finishes
					return false;
				}
				});
			
	    playVideoFile();
    }
    private void playVideoFile() {
    	
   	  	 try {
			// Setting the URI only begins preparation; onPrepared fires later. If it throws, the
			// loading dialog is dismissed so it does not stay on screen.
			mVideoView.setVideoURI(Uri.parse(videoURL));
		} catch (Exception e) {
			 utility.hideProgressDialog();
			 if(mVideoView != null)
				{
					mVideoView.stopPlayback();
				}
		} 
   	}
        	
  @Override
    protected void onPause() {
		// Pausing here and starting again in onRestart keeps the position when the app goes to the
		// background; onRestart runs only after onStop, so a pause without a stop leaves the video
		// paused.
		if(mVideoView != null)
		mVideoView.pause();
        super.onPause();
    }
    
    @Override
    protected void onRestart() {
	if(mVideoView != null)
	mVideoView.start();

        super.onRestart();
    }
    
    @Override
	protected void onDestroy() 
	{
	try
	{
	  if(mVideoView != null)
		 	{
		 		
			 	// Nulling the view after stopping makes later handler messages and the No button
			 	// see null and do nothing.
			 	mVideoView.stopPlayback();
			 	mVideoView = null;
			 	utility.hideProgressDialog();
			 	
			
		 	}
	  super.onDestroy();
	} catch(Exception e) {
		
	}
	}
    
    
    // Pauses playback after 30 seconds and offers the full feature
    public Handler mHandler = new Handler() {
		// Each message checks the position once. At 12400 ms it posts another check one second
		// later; at 30200 ms it pauses and shows the dialog, which ends the loop.
		public void handleMessage(Message msg) {
			if (msg.what == 0 &&  mVideoView != null) 
			{
				if (mVideoView.getCurrentPosition() >= 30000) 
				{
					mVideoView.pause();
					showInAppDialog();
				} 
				else 
				{
					checkForDuration();
				}
			}
		}
    };
	
    void checkForDuration(){
		// Each call schedules exactly one further check, so there is only one pending message at a
		// time.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
    private void showInAppDialog(){
		AlertDialog.Builder confirmBox = new AlertDialog.Builder(context);
		confirmBox.setIcon(android.R.drawable.ic_dialog_info);
	    confirmBox.setTitle(""+Utility.ApplicationName);
	    confirmBox.setMessage("Do you want to activate all feature for Romance with Kareena?");
	  	confirmBox.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            	setInappProcessCompleted();
                            }
                        });
			
		confirmBox.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            	
                            	   if(mVideoView != null)
                       		    {
                            		   mVideoView.stopPlayback();
                            		   mVideoView = null;
                            	
                    		        }
                            	
                            
                        		 finish();
                            	
                            	
                            }
                        });
		confirmBox.show();
    }
	
    protected void setInappProcessCompleted() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default here is 0, unlike onPrepared's 1, so an unset value is also written as 1.
		// Storing 1 makes later plays skip the 30-second check, since onPrepared polls only on 0.
		int code = mSharedPreferences.getInt(VideoScreen.INAPP_Tag, 0);
		if (code == 0) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt(VideoScreen.INAPP_Tag, 1);
			edit.commit();
			
		}
		mVideoView.start();
	}
  
}
