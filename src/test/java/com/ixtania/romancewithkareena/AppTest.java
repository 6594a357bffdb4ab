/*
 * Base for the screen tests: each test gets a freshly started and reset server and cleared static
 * screen state, then drives the app from its launcher, past the ad manager, to the home screen and
 * one of its buttons. Subclasses use the server and phone fields directly.
 */
package com.ixtania.romancewithkareena;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import mobi.cyleren.android.adengine.CylerenAdManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;
import standin.StandInServer;

/** Starts the app from its launcher with a fresh server stand-in and the screens' state reset. */
public abstract class AppTest {

	StandInServer server;
	Phone phone;

	@Before
	public void resetApp() throws Exception {
		server = StandInServer.start();
		server.reset();
		// SongScreen keeps its list, player, stream addresses and position in static fields, which
		// outlive a test in the same process, so each is set back before the next test starts.
		SongScreen.Songs = null;
		SongScreen.mMediaPlayer = null;
		SongScreen.CompleteSongsURL = null;
		SongScreen.AlbumArts = null;
		SongScreen.CurrentSongPosition = 0;
		SongScreen.issongCompleted = true;
		VideoScreen.Videos = null;
		VideoScreen.CompleteVideosURL = null;
	}

	@After
	public void stopAdThreads() {
		// phone stays null in a test that never calls open, and then there is no ad manager whose
		// thread needs stopping.
		if (phone != null) {
			phone.find(CylerenAdManager.class).cylerenAdView.startThread = false;
		}
	}

	/** Starts the app, skips the start ad and presses a button of the home screen. */
	Activity open(int button) throws Exception {
		phone = Phone.launch();
		CylerenAdManager manager = (CylerenAdManager) phone.top();
		assertTrue(phone.waitFor(() -> manager.cylerenAdView.getRskLabel() != null));
		manager.customOnOptionsItemSelected(2);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
		phone.top().findViewById(button).performClick();
		phone.run(0);
		return phone.top();
	}

	String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	SongScreen openSongs() throws Exception {
		SongScreen songs = (SongScreen) open(R.id.img_btn_songs);
		assertTrue(phone.waitFor(() -> songs.sListView.getAdapter() != null));
		return songs;
	}
}
