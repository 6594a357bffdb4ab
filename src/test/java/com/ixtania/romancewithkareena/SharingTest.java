/*
 * Drives the song screen's share dialog through Facebook, Twitter, SMS and email and checks what
 * reaches the server, what the app stores and which toast or dialog follows. Facebook and Twitter
 * follow one pattern: the first share signs in and posts, a later share offers a continue dialog
 * naming the stored user, and its different-user button signs in again. Each test starts on a
 * loaded song list with MessageType set to 1.
 */
package com.ixtania.romancewithkareena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtania.data.Constant;
import com.ixtania.data.SocialNetworking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends AppTest {

	/**
	 * The text posted when no track is named: getShareMessage gives it for MessageType 2, and the
	 * Twitter test expects it under the 1 set before each test.
	 */
	private static final String APP_MESSAGE = "Check out this cool app 'Romance with Kareena'.\n"
			+ Constant.ApplicationUrlOnMarketPlace;

	private SongScreen songs;

	@Before
	public void openSongScreen() throws Exception {
		// MessageType is static, so it is set before the screen opens and no value from an earlier
		// test carries over.
		SocialNetworking.MessageType = 1;
		songs = openSongs();
	}

	/** Taps the share image on the song screen, then Facebook or Twitter in the share dialog. */
	private void share(int network) {
		songs.findViewById(R.id.img_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(network).performClick();
		phone.run(0);
	}

	private boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private String facebookName() {
		// Reads the user name that the Facebook sign-in stores; an empty string means none is
		// stored yet.
		return songs.getSharedPreferences("Romance-With-Kareena-Preferences", Context.MODE_PRIVATE)
				.getString("Facebook_User_Name", "");
	}

	/** The first share to Facebook: sign-in, post and the user's name stored. */
	private void signInToFacebook() {
		share(R.id.img_view_facebook);
		assertTrue(phone.waitFor(() -> "Asha Rao".equals(facebookName())));
	}

	/**
	 * Returns the newest dialog after checking that it names the given user, as the continue
	 * dialog does after a first sign-in.
	 */
	private Dialog continueDialog(String user) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(user, ((TextView) dialog.findViewById(R.id.textView_Continuse_User_Name)).getText().toString());
		return dialog;
	}

	@Test
	public void shareWhilePlayingNamesTheTrackOnFacebook() throws Exception {
		// Plays row 0, then shares: the post must name that track, even though MessageType was 1
		// before playing.
		songs.sListView.performItemClick(null, 0, 0);
		assertTrue(phone.waitFor(() -> SongScreen.mMediaPlayer.isPlaying()));
		share(R.id.img_view_facebook);
		assertTrue(phone.waitFor(() -> toasted("Status updated on facebook.")));
		assertEquals(1, server.hits("I+am+listening+to+Tere+Bina+on+Romance+with+Kareena.").size());
	}

	@Test
	public void facebookFirstSignInPostsAndRemembersTheUser() throws Exception {
		share(R.id.img_view_facebook);
		assertTrue(phone.waitFor(() -> toasted("Status updated on facebook.") && "Asha Rao".equals(facebookName())));
		assertEquals(1, server.hits("POST graph.facebook.com/oauth/access_token").size());
		assertTrue(songs.getSharedPreferences("Romance-With-Kareena-Preferences", Context.MODE_PRIVATE)
				.getString("access_token", "").startsWith("fb-"));

		// A second share must offer continue for the stored user; continuing posts again without a
		// new token request, and the test expects the already-posted toast for the repeated text.
		share(R.id.img_view_facebook);
		continueDialog("Asha Rao").findViewById(R.id.button_continue).performClick();
		assertTrue(phone.waitFor(() -> toasted("Already posted on facebook.")));
		assertEquals(1, server.hits("POST graph.facebook.com/oauth/access_token").size());
	}

	@Test
	public void continueDialogDifferentUserSignsInAgainAndCancelCloses() throws Exception {
		signInToFacebook();

		share(R.id.img_view_facebook);
		Dialog dialog = continueDialog("Asha Rao");
		dialog.findViewById(R.id.button_cancel).performClick();
		assertTrue(!dialog.isShowing());

		share(R.id.img_view_facebook);
		// The different-user button ends the session once, signs in for a second token and posts
		// again, two status calls in all; the repeated text ends in the already-posted toast.
		continueDialog("Asha Rao").findViewById(R.id.button_different_sign).performClick();
		assertTrue(phone.waitFor(() -> server.hits("POST graph.facebook.com/oauth/access_token").size() == 2));
		assertEquals(1, server.hits("method=auth.expireSession").size());
		assertTrue(phone.waitFor(() -> toasted("Already posted on facebook.")));
		assertEquals(2, server.hits("method=status.set").size());
	}

	@Test
	public void composeDialogPostsTypedTextUploadsTheIconAndLogsOut() throws Exception {
		signInToFacebook();
		SocialNetworking sharing = new SocialNetworking(songs);
		sharing.SocialNetworkingWithFacebook();

		sharing.ShowPostMesageDialog();
		Dialog compose = ShadowDialog.getLatestDialog();
		// An empty box is refused with a toast, and the dialog stays open for typing.
		compose.findViewById(R.id.facebookmessageButton).performClick();
		assertTrue(toasted("blank message can't be Posted...."));
		assertTrue(compose.isShowing());
		((EditText) compose.findViewById(R.id.facebookmessagebox)).setText("Loving these songs");
		compose.findViewById(R.id.facebookmessageButton).performClick();
		assertTrue(phone.waitFor(() -> toasted("Status updated on facebook.")));
		assertEquals(1, server.hits("status=Loving+these+songs").size());

		sharing.ShowPostMesageDialog();
		compose = ShadowDialog.getLatestDialog();
		((EditText) compose.findViewById(R.id.facebookmessagebox)).setText("Our poster");
		((CheckBox) compose.findViewById(R.id.chk_Attach_imageFb)).setChecked(true);
		compose.findViewById(R.id.facebookmessageButton).performClick();
		assertTrue(phone.waitFor(() -> toasted("Status updated successfully....")));
		assertEquals(1, server.hits("method=photos.upload").size());

		sharing.ShowPostMesageDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.facebookLogoutButton).performClick();
		assertTrue(phone.waitFor(() -> server.hits("method=auth.expireSession").size() == 1));
	}

	private WebView signInPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The sign-in page comes as a new dialog, so the wait is for the latest dialog to change;
		// TwitterDialog sets the WebView as its whole content, so it is the content's first child.
		assertTrue(phone.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void twitterAuthorizesThenPostsAndLaterOffersContinue() throws Exception {
		share(R.id.img_view_twitter);
		WebView page = signInPage();
		// Completing sign-in makes TwitterCheck's listener post at once, so the one sign-in yields
		// the first tweet with the app message.
		phone.signIn(page);
		assertTrue(phone.waitFor(() -> toasted("Sucessfully upload to twitter")));
		assertEquals(APP_MESSAGE, server.tweets.get(0));

		share(R.id.img_view_twitter);
		// Continue posts with the stored token, adding a second tweet without signing in again.
		continueDialog("asha_rao").findViewById(R.id.button_continue).performClick();
		assertTrue(phone.waitFor(() -> server.tweets.size() == 2));

		share(R.id.img_view_twitter);
		// The different-user button goes through the sign-in page again, giving a second token
		// request and a third tweet.
		continueDialog("asha_rao").findViewById(R.id.button_different_sign).performClick();
		phone.signIn(signInPage());
		assertTrue(phone.waitFor(() -> server.tweets.size() == 3));
		assertEquals(2, server.hits("POST api.twitter.com/oauth/access_token").size());
	}

	@Test
	public void shareWhileOfflineShowsTheNetworkError() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sharing stops at the network error dialog, and no request
		// reaches Twitter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		share(R.id.img_view_twitter);
		assertEquals(Constant.NetworkErrorMessage, dialogMessage());
		assertTrue(server.hits("twitter").isEmpty());
	}

	@Test
	public void shareMessageNamesTheTrackOnlyForMessageTypeZero() {
		SocialNetworking.CurrentTrackNameForSharing = "Dil Se Re";
		SocialNetworking.MessageType = 0;
		// Only MessageType 0 names the track, followed by a space, a line break and the store
		// address.
		assertEquals("I am listening to Dil Se Re on Romance with Kareena. \n" + Constant.ApplicationUrlOnMarketPlace,
				SocialNetworking.getShareMessage());
		SocialNetworking.MessageType = 2;
		assertEquals(APP_MESSAGE, SocialNetworking.getShareMessage());
	}

	@Test
	public void tellAFriendOpensTheSmsAndEmailComposers() throws Exception {
		SocialNetworking sharing = new SocialNetworking(songs);
		sharing.sendSMS();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// SMS opens the messaging composer by its MIME type with the text in the sms_body extra,
		// and email uses ACTION_SEND with the text in EXTRA_TEXT; both end in the store address.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Check out this cool app - Romance with Kareena\n" + Constant.ApplicationUrlOnMarketPlace,
				sms.getStringExtra("sms_body"));

		sharing.sendEmail();
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Check out this cool app 'Romance with Kareena'\n" + Constant.ApplicationUrlOnMarketPlace,
				email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
