/*
 * Lists video songs fetched from a server and opens the chosen one in VideoPlayer. The list is
 * parsed once on a worker thread into the static Videos vector. SongsHandler, running on the
 * thread that created it, then shows the adapter or an error dialog by message code, and later
 * instances reuse the cached vector. Stream URLs are cached per video id in CompleteVideosURL: a
 * hit opens the player directly, while a miss calls parseDataForFullVideoSongsFeature, and the
 * static InAppProcessIsCompleted accepts a resolved URL, caches it and opens the player.
 */
package com.ixtania.romancewithkareena;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.ParserHelper;
import com.ixtania.data.SocialNetworking;
import com.ixtania.data.Utility;
import com.ixtania.data.Video;
import com.ixtania.data.VideoAdapter;

import java.util.HashMap;
import java.util.Vector;

public class VideoScreen extends Activity implements AdapterView.OnItemClickListener,
View.OnClickListener {

	/**
	 * Static, so the fetched list outlives this activity; a new instance skips the download when
	 * it is non-null.
	 */
	static Vector<Video> Videos;
	ListView vListView;
	Thread mThread;
	ParserHelper parserObject;
	Typeface HeadingFont;
	TextView txtHeadingTitle;
	ImageView imgViewHome, imgViewShare;
	/**
	 * CurrentVideo, context and utility are static because InAppProcessIsCompleted reads them
	 * without an instance; they hold the last clicked video and the most recently created screen.
	 */
	static Video CurrentVideo;
	public static HashMap<Integer,String> CompleteVideosURL;
	int CurrentVideoSongPostion = 0;
	static Context context;
	public static Utility utility;
	/**
	 * Preference key shared with VideoPlayer, whose stored int decides whether playback is limited
	 * to 30 seconds.
	 */
	static String INAPP_Tag = "RomanceWithKareena-Videos";
	String StreamingURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_screen);
		Constant.isActivityisRunning = true;
		setupViews();
	}

	private void setupViews() {
		context = VideoScreen.this;
		vListView = (ListView) findViewById(R.id.video_listview);
		utility = new Utility(VideoScreen.this);
		parserObject = new ParserHelper(VideoScreen.this);
		vListView.setOnItemClickListener(this);
		imgViewHome = (ImageView) findViewById(R.id.img_btn_home);
		imgViewShare = (ImageView) findViewById(R.id.img_btn_share);
		imgViewHome.setOnClickListener(this);
		imgViewShare.setOnClickListener(this);
		final AdView adview = (AdView) this.findViewById(R.id.adView1);
		AdRequest request = new AdRequest();
		adview.loadAd(request);
		txtHeadingTitle = (TextView) findViewById(R.id.heading_title_video);
		HeadingFont = Typeface.createFromAsset(getAssets(), "fonts/LFAXD.TTF");
		if (HeadingFont != null) {
			txtHeadingTitle.setTypeface(HeadingFont);
		}
		if (Videos == null) {
			utility.showProgressDialog(Constant.LoadingVideosList);
			loadSongsListFromServer();
		} else {
			// Nothing needs downloading, so the message the worker would send is posted at once
			// and the cached list is drawn.
			SongsHandler.sendEmptyMessage(Constant.Error_Code);
		}
		
		// Created only once, so URLs cached on earlier visits are kept.
		if(CompleteVideosURL == null)
			CompleteVideosURL = new HashMap<Integer, String>();
	}

	private void loadSongsListFromServer() {
		mThread = new Thread() {
			public void run() {
				try {
					// A failed parse leaves Videos unchanged (null on first load), but the message
					// is still sent, so the progress dialog is closed.
					Videos = parserObject.getVideoSongsDetails(Constant.VIDEO_SONGS_URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SongsHandler.sendEmptyMessage(Constant.Error_Code);
			}
		};
		mThread.start();
	}

	public Handler SongsHandler = new Handler() {
		public void handleMessage(Message msg) {
			utility.hideProgressDialog();
			stopThread();
			// Code 1 fills the list or reports missing data, 2 reports a server error and 3 a
			// network error; any other code only closes the dialog and stops the thread.
			if (msg.what == 1) {
				if (Videos != null) {
					if (Videos.size() > 0) {
						VideoAdapter adapter = new VideoAdapter(VideoScreen.this,
								Videos);
						vListView.setAdapter(adapter);
					} else {
							utility.showDialog(Constant.DataNotAvailable);
					}
				}
			} else if (msg.what == 2) {
				utility.showDialog(Constant.ServerErrorMessage);
			} else if (msg.what == 3) {
				utility.showDialog(Constant.NetworkErrorMessage);
			}
		}
	};

	void stopThread() {
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
			if (mThread.isInterrupted()) {
				mThread = null;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A new Utility is built on each click, and its isconnected field gates the request.
		utility = new Utility(VideoScreen.this);
		if (utility.isconnected) {
			CurrentVideoSongPostion = position;
			// The position indexes Videos directly and is also remembered for the share button.
			CurrentVideo = Videos.get(position);
			if (CurrentVideo != null) {
				FlurryAgent.onEvent("VideoListItemClicked- "+CurrentVideo.getTrackName());
				if (! CompleteVideosURL.containsKey(CurrentVideo.getId())) {
					utility.showProgressDialog("Loading video data..");
					parserObject.parseDataForFullVideoSongsFeature(CurrentVideo.getId());
				}
				else{
					 if (Constant.isActivityisRunning) {
							Intent videoplayerintent = new Intent(context, VideoPlayer.class);
							videoplayerintent.putExtra("url", CompleteVideosURL.get(CurrentVideo.getId()));
							context.startActivity(videoplayerintent);
					 }
				}
			} else {
				utility.showDialog(Constant.DataNotAvailable);
			}
		} else {
			utility.showDialog(Constant.NetworkErrorMessage);
		}
	}
	
	
	public static void InAppProcessIsCompleted(String StreamURL){
		utility.hideProgressDialog();
		// An empty string or the literal "Exception" counts as failure. A good URL is cached under
		// CurrentVideo's id, so if item id 7 loads once, the next click on it opens the player
		// without loading.
		if (!StreamURL.isEmpty() && ! StreamURL.equals("Exception")) {
			if (CompleteVideosURL!= null) {
				CompleteVideosURL.put(CurrentVideo.getId(), StreamURL);
			}
			 // Set false in onPause, so the player is not opened while this screen is not in
			 // front.
			 if (Constant.isActivityisRunning) {
					Intent videoplayerintent = new Intent(context, VideoPlayer.class);
					videoplayerintent.putExtra("url", StreamURL);
					context.startActivity(videoplayerintent);
			 
			 }
		}
		else{
			utility.showDialog(Constant.DataNotAvailable);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgViewHome) {
			finish();
		} else if (v == imgViewShare) {
			FlurryAgent.onEvent("VideoList-ShareButtonClicked");
			if (Videos != null) {
				if (Videos.size() > 0) {
					// MessageType 1 shares the track last clicked (position 0 if none); 2 is used
					// when there is no list to share from.
					SocialNetworking.MessageType = 1;
					Video video = Videos.get(CurrentVideoSongPostion);
					SocialNetworking.CurrentTrackNameForSharing = video
							.getTrackName();
				} else {
					SocialNetworking.MessageType = 2;
				}
			} else {
				SocialNetworking.MessageType = 2;
			}
			utility.showShareDialog();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		Constant.isActivityisRunning = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		Constant.isActivityisRunning = true;
		super.onResume();
	}

}
