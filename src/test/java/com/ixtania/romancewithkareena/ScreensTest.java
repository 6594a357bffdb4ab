/*
 * Drives the song, video and about screens through their views and checks what they show, what
 * they ask the server and how playback reacts to taps, failures, seeking, calls and completion.
 * The song list comes back as Tere Bina, Chaand Sifarish, Dil Se Re, and the tests rely on those
 * positions. Lists, streams and thumbnails arrive from background threads, so most checks wait
 * through phone.waitFor.
 */
package com.ixtania.romancewithkareena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtania.data.Constant;
import com.ixtania.data.ParserHelper;
import com.ixtania.data.Song;
import com.ixtania.lazylist.LazyAdapter;

import java.io.IOException;
import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	/**
	 * Builds the row's view through the adapter and hands it to performItemClick, using the
	 * position as the id too.
	 */
	private void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		phone.run(0);
	}

	/**
	 * True only when the player runs and the screen names the given track, so a running player
	 * under a stale title does not pass.
	 */
	private boolean playing(String track) {
		return SongScreen.mMediaPlayer.isPlaying() && track.equals(SongScreen.txtSongName.getText().toString());
	}

	@Test
	public void homeScreenButtonsOpenSongsVideoAndAboutUs() throws Exception {
		assertTrue(open(R.id.img_btn_songs) instanceof SongScreen);
		phone.back();
		phone.top().findViewById(R.id.img_btn_video).performClick();
		phone.run(0);
		assertTrue(phone.top() instanceof VideoScreen);
		phone.back();
		phone.top().findViewById(R.id.img_btn_about_us).performClick();
		phone.run(0);
		assertTrue(phone.top() instanceof AboutUs);
	}

	@Test
	public void songListShowsNamesAlbumsAndThumbnails() throws Exception {
		SongScreen songs = openSongs();
		ListView list = songs.sListView;
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Chaand Sifarish", ((TextView) row.findViewById(R.id.txt_song_name)).getText().toString());
		assertEquals("City Lights", ((TextView) row.findViewById(R.id.txt_album_name)).getText().toString());
		ImageView thumb = (ImageView) row.findViewById(R.id.song_thumb_image);
		// The row starts with the loading placeholder; the wait passes once ImageLoader has posted
		// the downloaded bitmap, and the server must have served the second row's thumbnail.
		assertTrue(phone.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.image_loading));
		assertFalse(server.hits("GET content.publisher.example/files/thumb2.png").isEmpty());
	}

	@Test
	public void tapLooksUpTheStreamOnceAndPlaysIt() throws Exception {
		SongScreen songs = openSongs();
		tapRow(songs.sListView, 1);
		assertTrue(phone.waitFor(() -> playing("Chaand Sifarish")));
		assertEquals("content.publisher.example/stream/song12.mp3",
				shadowOf(SongScreen.mMediaPlayer).getSourceUri().toString().substring(7));
		assertEquals("City Lights", SongScreen.txtAlbumName.getText().toString());
		assertEquals("03:35", SongScreen.txtDurationTime.getText().toString());
		assertEquals(R.drawable.mpause, shadowOf(SongScreen.imgViewPlayPause.getDrawable()).getCreatedFromResId());
		assertTrue(phone.waitFor(() -> SongScreen.imgViewSongCover.getDrawable() != null
				&& shadowOf(SongScreen.imgViewSongCover.getDrawable()).getCreatedFromResId() != R.drawable.album_art));

		SongScreen.imgViewPlayPause.performClick();
		assertFalse(SongScreen.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.mplay, shadowOf(SongScreen.imgViewPlayPause.getDrawable()).getCreatedFromResId());
		SongScreen.imgViewNext.performClick();
		assertTrue(phone.waitFor(() -> playing("Dil Se Re")));
		SongScreen.imgViewPrev.performClick();
		assertTrue(phone.waitFor(() -> playing("Chaand Sifarish")));
		// Going to the next song and back must reuse the stored stream address, so the lookup for
		// id 12 is made once in the whole test.
		assertEquals(1, server.hits("song_stream.php?id=12").size());
	}

	@Test
	public void nextAndPrevWrapAtBothEndsAndCompletionPlaysTheNext() throws Exception {
		SongScreen songs = openSongs();
		tapRow(songs.sListView, 2);
		assertTrue(phone.waitFor(() -> playing("Dil Se Re")));
		// Row 2 is the last of three, so next wraps to row 0, and prev from row 0 wraps back to
		// row 2.
		SongScreen.imgViewNext.performClick();
		assertTrue(phone.waitFor(() -> playing("Tere Bina")));
		SongScreen.imgViewPrev.performClick();
		assertTrue(phone.waitFor(() -> playing("Dil Se Re")));

		// Advances the main looper by 216000 ms, 3 minutes 36 seconds, with no tap; the wait then
		// expects completion of the last row to start row 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(216000));
		assertTrue(phone.waitFor(() -> playing("Tere Bina")));
	}

	@Test
	public void aStreamThatFailsToOpenShowsAnErrorAndTheNextSongPlays() throws Exception {
		// Makes the player throw when handed the stream of song 12, the second row, so opening
		// that song fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://content.publisher.example/stream/song12.mp3"),
				new IOException("stream unavailable"));
		SongScreen songs = openSongs();
		tapRow(songs.sListView, 1);
		assertTrue(phone.waitFor(() -> "Unable to play media file. Please try later.".equals(dialogMessage())));
		// After the failure, the screen must still take a tap on another row and play it.
		tapRow(songs.sListView, 2);
		assertTrue(phone.waitFor(() -> playing("Dil Se Re")));
	}

	@Test
	public void seekingStaysInsideTheBufferedPart() throws Exception {
		SongScreen songs = openSongs();
		tapRow(songs.sListView, 0);
		assertTrue(phone.waitFor(() -> playing("Tere Bina")));
		SeekBar seekBar = SongScreen.mSeekBar;
		// Secondary progress marks how far the stream is buffered, 50000 ms here; one right key
		// must move progress past 10000 and leave the player within 1000 ms of it.
		seekBar.setSecondaryProgress(50000);
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		phone.run(0);
		int sought = seekBar.getProgress();
		assertTrue(sought > 10000 && SongScreen.mMediaPlayer.getCurrentPosition() - sought < 1000);

		// With nothing buffered, another right key must keep both the bar and the player within
		// 1000 ms of the earlier position.
		seekBar.setSecondaryProgress(0);
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		phone.run(0);
		assertTrue(seekBar.getProgress() < sought + 1000);
		assertTrue(SongScreen.mMediaPlayer.getCurrentPosition() < sought + 1000);
	}

	@Test
	public void aPhoneCallPausesTheSongAndItResumesAfter() throws Exception {
		SongScreen songs = openSongs();
		tapRow(songs.sListView, 0);
		assertTrue(phone.waitFor(() -> playing("Tere Bina")));
		TelephonyManager telephony = (TelephonyManager) songs.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause playback, and the return to idle must resume it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.run(0);
		assertFalse(SongScreen.mMediaPlayer.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		phone.run(0);
		assertTrue(SongScreen.mMediaPlayer.isPlaying());
	}

	@Test
	public void timeShowsAsMinutesAndSeconds() {
		// Milliseconds become whole seconds with the rest dropped: 5999 gives 5 s, 135000 gives 2
		// min 15 s, 754000 gives 12 min 34 s, each shown as two-digit minutes and seconds.
		assertEquals("00:05", SongScreen.showtime_curr(5999));
		assertEquals("02:15", SongScreen.showtime_curr(135000));
		assertEquals("10:05", SongScreen.showtime_curr(605000));
		assertEquals("12:34", SongScreen.showtime_curr(754000));
	}

	@Test
	public void listErrorsShowTheirDialogs() throws Exception {
		// Each content setting of the server leads to its own dialog: 'error' to the server error
		// text, 'down' to the network error text and 'empty', on the video list, to the
		// data-not-available text.
		server.content = "error";
		open(R.id.img_btn_songs);
		assertTrue(phone.waitFor(() -> Constant.ServerErrorMessage.equals(dialogMessage())));
		phone.back();
		server.content = "down";
		phone.top().findViewById(R.id.img_btn_songs).performClick();
		assertTrue(phone.waitFor(() -> Constant.NetworkErrorMessage.equals(dialogMessage())));
		phone.back();
		server.content = "empty";
		phone.top().findViewById(R.id.img_btn_video).performClick();
		assertTrue(phone.waitFor(() -> Constant.DataNotAvailable.equals(dialogMessage())));
	}

	@Test
	public void tapWhileOfflineShowsTheNetworkError() throws Exception {
		SongScreen songs = openSongs();
		ConnectivityManager connectivity = (ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the tap fails before any request: the dialog is already there
		// without a wait, and the server has seen no stream lookup.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tapRow(songs.sListView, 1);
		assertEquals(Constant.NetworkErrorMessage, dialogMessage());
		assertTrue(server.hits("song_stream.php").isEmpty());
	}

	/**
	 * Opens the video screen, checks that it lists two videos and taps the second, which must
	 * bring VideoPlayer to the top.
	 */
	private VideoPlayer playVideo() throws Exception {
		VideoScreen videos = (VideoScreen) open(R.id.img_btn_video);
		assertTrue(phone.waitFor(() -> videos.vListView.getAdapter() != null));
		assertEquals(2, videos.vListView.getAdapter().getCount());
		tapRow(videos.vListView, 1);
		assertTrue(phone.waitFor(() -> phone.top() instanceof VideoPlayer));
		return (VideoPlayer) phone.top();
	}

	@Test
	public void videoTapOpensThePlayerWhichPlaysAndFinishesAtTheEnd() throws Exception {
		VideoPlayer player = playVideo();
		// Starts a song by hand, so the test can see that preparing the video stops it.
		SongScreen.mMediaPlayer = MediaPlayer.create(player, Uri.parse("http://content.publisher.example/stream/song11.mp3"));
		SongScreen.mMediaPlayer.start();
		VideoView video = player.findViewById(R.id.video_view);
		assertEquals("http://content.publisher.example/stream/video22.mp4", shadowOf(video).getVideoURIString());
		// The test calls the listeners the player registered on the view: preparing hides the ad
		// view, stops the song and starts the video, and completion finishes the activity.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.adView1).getVisibility());
		assertFalse(SongScreen.mMediaPlayer.isPlaying());
		assertTrue(video.isPlaying());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void videoPreviewLimitAppliesOnlyWhenTheFlagIsZero() throws Exception {
		VideoPlayer player = playVideo();
		VideoView video = player.findViewById(R.id.video_view);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Before the flag is written, seeking past 31 s and playing two more seconds leaves the
		// video running.
		video.seekTo(31000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(video.isPlaying());

		// With 0 stored under INAPP_Tag, preparing again and playing two seconds from that
		// position stops the video and asks whether to activate all features.
		PreferenceManager.getDefaultSharedPreferences(player).edit().putInt(VideoScreen.INAPP_Tag, 0).commit();
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(video.isPlaying());
		assertTrue(dialogMessage().startsWith("Do you want to activate all feature"));
	}

	@Test
	public void aboutUsLinksAndLogosOpenTheirAddresses() throws Exception {
		Activity about = open(R.id.img_btn_about_us);
		// Each link and its logo share one address, so the four views open two addresses, each
		// through an ACTION_VIEW intent.
		int[] views = { R.id.text_view_ixtania_link, R.id.image_view_ixtania_logo, R.id.text_view_winjit_link,
				R.id.image_view_winjit_logo };
		String[] addresses = { "http://www.publisher.example", "http://www.publisher.example",
				"http://www.studio.example", "http://www.studio.example" };
		for (int i = 0; i < views.length; i++) {
			about.findViewById(views[i]).performClick();
			Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			assertEquals(addresses[i], browse.getDataString());
		}
		about.findViewById(R.id.img_btn_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void lazyAdapterBindsASongList() throws Exception {
		// The about screen is opened only to have a running activity; the list is then read on the
		// test thread, where getAudioSongsDetails blocks until the reply is parsed.
		Activity splash = open(R.id.img_btn_about_us);
		Vector<Song> songs = new ParserHelper(splash).getAudioSongsDetails(Constant.AUDIO_SONGS_URL);
		ListView list = new ListView(splash);
		View row = new LazyAdapter(splash, songs).getView(2, null, list);
		assertEquals("Dil Se Re", ((TextView) row.findViewById(R.id.txt_song_name)).getText().toString());
		assertEquals("Old Letters", ((TextView) row.findViewById(R.id.txt_album_name)).getText().toString());
		ImageView thumb = (ImageView) row.findViewById(R.id.song_thumb_image);
		// Right after binding, the image is still the placeholder, since ImageLoader sets it at
		// once and swaps in the bitmap only when its background download posts back.
		assertEquals(R.drawable.image_loading, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		assertTrue(phone.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.image_loading));
	}
}
