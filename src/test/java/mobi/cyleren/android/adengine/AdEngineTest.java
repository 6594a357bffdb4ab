/*
 * Robolectric tests that drive the app's ad screens through Phone and StandInServer. Each ad test
 * picks the ad kind in server.ad, launches the launcher activity and polls fields of the manager
 * and view until they are ready. It then taps soft keys or list entries and checks the intents
 * started, the toasts and dialogs shown and the requests the server recorded. setUp clears static
 * state so that one test's ad cannot carry into the next. The last tests run the agent, the
 * install notifier and the SMS receiver on their own.
 */
package mobi.cyleren.android.adengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixtania.romancewithkareena.Splash;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

	/**
	 * Hit counts are read as the requests whose recorded text contains a given substring, so
	 * "e=call" also matches "e=call-once".
	 */
	private StandInServer server;
	private Phone phone;
	/**
	 * Set only by launch; JUnit makes a fresh instance per test, so tests that never launch leave
	 * view null, which stopAdThreads checks.
	 */
	private CylerenAdManager manager;
	private CylerenAdView view;

	@Before
	public void setUp() throws Exception {
		// Exact counts asserted below, such as one showat=start hit, assume reset leaves no hits
		// from an earlier test.
		server = StandInServer.start();
		server.reset();
		// Both fields are static, so without this a cached ad or forced flag from the previous
		// test in the same JVM would change what the next launch shows.
		CylerenAdView.cache.clear();
		CylerenAdView.cylerenAdManagerActivityForced = false;
	}

	@After
	public void stopAdThreads() {
		if (view != null) {
			// Clearing startThread is the only shutdown this teardown gives the view's thread.
			view.startThread = false;
		}
	}

	private void launch(String ad) throws Exception {
		// Must be set before Phone.launch, because the launched activity's ad request is answered
		// from this value.
		server.ad = ad;
		phone = Phone.launch();
		// The cast assumes the manifest's launcher activity is the manager; any other launcher
		// fails here with ClassCastException.
		manager = (CylerenAdManager) phone.top();
		view = manager.cylerenAdView;
	}

	private void showVideo() throws Exception {
		launch("video");
		// waitFor gives false after ten seconds, so a screen that never appears fails the
		// assertion instead of hanging.
		assertTrue(phone.waitFor(() -> view.videoViewLayout != null));
	}

	private void startAd(String ad) throws Exception {
		launch(ad);
		// Both must hold because callers read the soft-key labels straight after.
		assertTrue(phone.waitFor(() -> view.adLoaded && view.getRskLabel() != null));
	}

	/** Touches a soft key: the left or right end of the bottom of the view. */
	private void softKey(View target, boolean right) {
		phone.run(0); // a frame of the current screen, laid out and drawn
		// Five pixels in from the corner; on a view 320 wide the right key is touched at x = 315.
		int x = right ? target.getWidth() - 5 : 5;
		int y = target.getHeight() - 5;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap; dispatching to the view skips
		// the window, so the view must already be laid out.
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Lets Phone.run process the tap's posted work and open any activity of the app it
		// started.
		phone.run(0);
	}

	private MenuBar menuBar() {
		// The content frame's first child is the current screen root; menuBar returns the first
		// bar in depth-first order and throws IndexOutOfBoundsException when none is shown.
		View content = ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		List<View> found = new ArrayList<>();
		collect(content, MenuBar.class, found);
		return (MenuBar) found.get(0);
	}

	static <T extends View> void collect(View root, Class<T> type, List<View> found) {
		// Pre-order: root is checked before its children, so an outer match comes before an inner
		// one.
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	private void openActionList() {
		softKey(view, false);
		assertTrue(phone.waitFor(() -> manager.actionListSelected));
	}

	private void chooseAction(String label) {
		ListView list = manager.actionList;
		for (int i = 0; i < list.getCount(); i++) {
			// Assumes menuLabels[i] labels the list entry at position i; the click passes the
			// position as both position and id.
			if (label.equals(manager.menuLabels[i])) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				phone.run(0);
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	private Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns; Phone.run already takes those
		// naming the app's own activities, so external ones such as dial and SMS stay queued for
		// this.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** All the text a draw of the view shows, in the order it is drawn; keys may lie past its right edge. */
	private String drawnText(View target) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(2 * target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888));
		target.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder text = new StringBuilder();
		// Each text drawn on the canvas is one history entry; joining with '|' lets a test strip
		// the separators to match text split across lines.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			text.append(drawn.getDrawnTextEvent(i).text).append('|');
		}
		return text.toString();
	}

	@Test
	public void startAdShowsTextWithSoftKeysAndSkipOpensTheApp() throws Exception {
		startAd("text");
		assertEquals(1, server.hits("showat=start").size());
		assertEquals("[Advt]", view.bracketedTitle);
		assertEquals(1, view.displayState);
		assertEquals("Options", view.getLskLabel());
		assertEquals("Skip Ad", view.getRskLabel());
		// the ad's text has a line break after "only!" and at its end
		String text = drawnText(view).replace("|", "");
		assertTrue(text, text.contains("Festive sale this week only! Up to half off on every saree and suit in our stores."));

		// The right soft key, labelled "Skip Ad" above, leaves for the app's Splash screen.
		softKey(view, true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
	}

	@Test
	public void imageAdIsDownloadedAndShown() throws Exception {
		startAd("image");
		assertEquals(3, view.displayState);
		// One download of the image and one "once" notification for this render.
		assertEquals(1, server.hits("GET a.cyleren.mobi/files/ad_image.png").size());
		assertEquals(1, server.hits("e=image-once").size());
	}

	@Test
	public void videoAdPlaysInItsOwnLayoutWithMenuBar() throws Exception {
		showVideo();
		assertEquals("http://a.cyleren.mobi/files/trailer.mp4", shadowOf(view.videoView).getVideoURIString());
		assertTrue(view.videoView.isPlaying());
		assertEquals("Options", view.getLskLabel());
		assertEquals("Skip Ad", view.getRskLabel());
		assertEquals(1, server.hits("e=video-once").size());
	}

	@Test
	public void touchingTheAdOpensTheActionListWithIcons() throws Exception {
		startAd("text");
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, with no ACTION_DOWN before it; that alone opens the list.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		assertTrue(phone.waitFor(() -> manager.actionListSelected));
		assertEquals(5, manager.actionList.getCount());
		assertEquals("Call the store", manager.menuLabels[0]);
		assertEquals("See the offer", manager.menuLabels[4]);
	}

	@Test
	public void actionsDialTextBrowseAndPing() throws Exception {
		startAd("text");
		openActionList();
		chooseAction("Call the store");
		// Dial, SMS and view intents carry no component, so Phone.run leaves them queued and they
		// come out here in order.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		assertEquals(1, server.hits("e=call-once").size());
		assertEquals(2, server.hits("e=call").size()); // call-once and call

		chooseAction("Get the coupon");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550101", sms.getDataString());
		assertEquals("SALE coupon please", sms.getStringExtra("sms_body"));

		chooseAction("Visit the shop");
		Intent browse = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://shop.example/sale", browse.getDataString());

		chooseAction("Remind me");
		// This entry starts no activity; only a toast is shown.
		assertEquals("Reminder set for sale", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backRestoresTheAdAndAnEntryShowsAnotherRender() throws Exception {
		startAd("text");
		openActionList();
		// The left key of the menu bar closes the list and puts the ad view back as the content
		// root.
		softKey(menuBar(), false);
		assertFalse(manager.actionListSelected);
		assertEquals(view, ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0));

		openActionList();
		chooseAction("See the offer");
		// This entry swaps in another render of the same ad, whose image notification fires once.
		assertTrue(phone.waitFor(() -> view.adLoaded && view.displayState == 3));
		assertEquals(1, server.hits("e=image-once").size());
	}

	@Test
	public void videoGetsReplayInTheActionList() throws Exception {
		showVideo();
		// On a video the left menu-bar key opens the list, pausing playback; the list then has
		// only two entries.
		softKey(menuBar(), false);
		assertTrue(phone.waitFor(() -> manager.actionListSelected));
		assertFalse(view.videoView.isPlaying());
		assertEquals(2, manager.actionList.getCount());
		chooseAction("Watch again");
		assertTrue(view.videoView.isPlaying());
		// Replay also restores the video layout as the content root.
		assertEquals(view.videoViewLayout, ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void notifyOnceFiresOncePerRenderAndNotifyOnEachShow() throws Exception {
		startAd("text");
		openActionList();
		chooseAction("See the offer");
		// Waiting for notifyPending to clear ensures the image's notifications are sent before
		// switching back. Traced: text gives text-once 1 and text-show 1, image gives image-once
		// 1, text again gives text-show 2 while text-once stays 1.
		assertTrue(phone.waitFor(() -> view.adLoaded && view.displayState == 3 && !server.hits("e=image-show").isEmpty()
				&& !view.notifyPending));
		openActionList();
		chooseAction("Festive sale");
		assertTrue(phone.waitFor(() -> server.hits("e=text-show").size() == 2));
		assertEquals(1, server.hits("e=text-once").size());
		assertEquals(1, server.hits("e=image-once").size());
	}

	@Test
	public void displayDurationRunningOutFiresTimeoutNotifyAndOpensTheApp() throws Exception {
		showVideo();
		// The completion listener is called directly, with a null player, as if the video ended.
		shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
		// Moving the start time back lets the view's next check see the duration as over without
		// the test waiting a minute.
		view.timerStartTime -= 60000; // the display-duration of 60 s has passed since the video ended
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
		assertEquals(1, server.hits("e=video-timeout").size());
	}

	private void showForm() throws Exception {
		launch("form");
		assertTrue(phone.waitFor(() -> view.formScrollViewSet));
	}

	@Test
	public void formSubmitSendsEveryFieldAndShowsTheReply() throws Exception {
		showForm();
		// Child indexes follow the form as the view builds it: text inputs at 1, 3 and 5, the
		// spinner at 7, the choice button and its field at 8 and 9, the date button and its field
		// at 10 and 11.
		LinearLayout form = view.formLayout;
		((EditText) form.getChildAt(1)).setText("Asha");
		EditText email = (EditText) form.getChildAt(3);
		email.setText("asha@mail.example");
		EditText pin = (EditText) form.getChildAt(5);
		pin.setText("1234");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pin.getInputType());
		assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
		((Spinner) form.getChildAt(7)).setSelection(1);

		form.getChildAt(8).performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0 and 2 give "Films,Cricket".
		shadowOf(choices).clickOnItem(0);
		shadowOf(choices).clickOnItem(2);
		assertEquals("Films,Cricket", ((EditText) form.getChildAt(9)).getText().toString());
		form.getChildAt(8).performClick(); // opened again, the dialog keeps both choices
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 chosen later is appended at the end, so the field keeps click order, not list
		// order: "Films,Cricket,Music".
		assertEquals("Films,Cricket,Music", ((EditText) form.getChildAt(9)).getText().toString());

		form.getChildAt(10).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Months here are zero-based, so month 0 is shown as 1 and the field reads "15 /1 /2000",
		// with a space before each slash.
		date.updateDate(2000, 0, 15);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(0);
		assertEquals("15 /1 /2000", ((EditText) form.getChildAt(11)).getText().toString());

		// The left menu-bar key submits the form.
		softKey(menuBar(), false);
		// Each field is sent as label:value, joined by '|'; City:Pune comes from spinner position
		// 1.
		String sent = "Name:Asha|Email:asha@mail.example|PIN:1234|City:Pune|Interests:Films,Cricket,Music|Birthday:15 /1 /2000";
		assertTrue(phone.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.equals("Thank you! We got " + sent)));
		// Confirming the server's reply leaves for Splash; the form was posted exactly once.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
		assertEquals(1, server.hits("POST a.cyleren.mobi/form.php").size());
	}

	@Test
	public void emptyRequiredFieldShowsItsErrorAndSendsNothing() throws Exception {
		showForm();
		softKey(menuBar(), false);
		assertEquals("Please tell us your name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 300 ms gives any late request time to reach the server before asserting there was none.
		phone.run(300);
		assertTrue(server.hits("form.php").isEmpty());
	}

	@Test
	public void closingTheFormOpensTheApp() throws Exception {
		showForm();
		// The right menu-bar key closes the form without sending it.
		softKey(menuBar(), true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
		assertTrue(server.hits("form.php").isEmpty());
	}

	private AlertDialog mandatoryDialog() throws Exception {
		// With the ad set to "down" the start request fails and the view shows its mandatory
		// dialog.
		launch("down");
		assertTrue(phone.waitFor(() -> view.mandatoryDialogShown));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data connection unavailable", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void unreachableAdServerOffersRetryThatFetchesAgain() throws Exception {
		AlertDialog dialog = mandatoryDialog();
		// The ad is switched before Retry so the second request succeeds; the count is taken first
		// so exactly one new request is expected.
		server.ad = "text";
		int requests = server.hits("showat=start").size();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(() -> view.adLoaded));
		assertEquals(requests + 1, server.hits("showat=start").size());
	}

	@Test
	public void exitOnTheMandatoryDialogFinishesWithoutTheApp() throws Exception {
		AlertDialog dialog = mandatoryDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.run(100);
		// Exit finishes the manager without opening Splash, so it stays top of the task.
		assertTrue(manager.isFinishing());
		assertEquals("You must see ad to use this app", ShadowToast.getTextOfLatestToast());
		assertEquals(manager, phone.top());
	}

	@Test
	public void leavingTheAppShowsTheExitAdPrefetchedAtStart() throws Exception {
		startAd("text");
		softKey(view, true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
		// Skipping the start ad also fetched the exit ad once.
		assertEquals(1, server.hits("showat=end").size());

		// Back finishes Splash; Phone.run then resumes the manager, which shows the exit ad with
		// More and Exit.
		phone.back();
		assertTrue(phone.waitFor(() -> phone.top() == manager && "Exit".equals(view.getRskLabel())));
		assertEquals("More", view.getLskLabel());
		// Still one showat=end hit: the exit ad comes from the earlier fetch, not a new request.
		assertEquals(1, server.hits("showat=end").size());
		softKey(view, true);
		assertTrue(manager.isFinishing());
		// Phone.run pops finished activities only while more than one is in the task, so the
		// finishing manager stays top.
		assertEquals(manager, phone.top());
	}

	@Test
	public void aFailedExitAdPrefetchLeavesTheAppRunning() throws Exception {
		startAd("text");
		// Set before skipping so the exit-ad request fails; the wait below ensures it was made,
		// and 300 ms more shows the manager does not finish.
		server.ad = "down";
		softKey(view, true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash && !server.hits("showat=end").isEmpty()));
		phone.run(300);
		assertFalse(manager.isFinishing());
	}

	@Test
	public void softKeyCodesFollowTheAdsKeys() throws Exception {
		startAd("text");
		assertEquals(-3, manager.menuItemCodes[0]);
		assertEquals(-2, manager.menuItemCodes[1]);

		// keys[1] is the right key: hiding it below clears the right label.
		Hashtable[] keys = (Hashtable[]) view.hashTableOfAdvs[0].get("key");
		keys[1].put("hide", "true");
		// After each edit of the key table, the same three calls rebuild the soft keys from it.
		view.clearMenuBarDetails();
		manager.initMenu();
		manager.initOptionsMenuForDirectSelection();
		assertEquals("Options", view.getLskLabel());
		assertNull(view.getRskLabel());
		// A hidden right key gives a null label and code 0.
		assertEquals(0, manager.menuItemCodes[1]);

		keys[1].remove("hide");
		keys[0].remove("label"); // only the skip key
		view.clearMenuBarDetails();
		manager.initMenu();
		manager.initOptionsMenuForDirectSelection();
		// With the left key's label removed, its code becomes 0 while the right key keeps -2.
		assertEquals(0, manager.menuItemCodes[0]);
		assertEquals(-2, manager.menuItemCodes[1]);
		assertFalse(drawnText(view).contains("null")); // the lone key is drawn with its label
		softKey(view, true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void menuBarDrawsALoneRightKeyAndScalesItsTextOnce() throws Exception {
		startAd("text");
		// The hdpi qualifier gives density 1.5, which the height check depends on.
		Bitmap icon = BitmapFactory.decodeResource(manager.getResources(), manager.getMenuIconId("skip"));
		MenuBar bar = new MenuBar(manager, manager);
		bar.setLeftButtonData(icon, "Options");
		bar.setRightButtonData(icon, "Skip Ad");
		assertEquals(icon.getHeight() + 15 + 4, bar.getMenuBarHeight()); // text 10 at density 1.5

		MenuBar lone = new MenuBar(manager, manager);
		lone.setRightButtonData(icon, "Skip Ad");
		// This bar is attached to no window, so it gets its size and layout by hand before it is
		// drawn.
		lone.setLayoutParams(new ViewGroup.LayoutParams(320, 60));
		lone.layout(0, 0, 320, 60);
		assertTrue(drawnText(lone).contains("Skip Ad"));
	}

	@Test
	public void analyticsAgentKeepsTheIdTheServerReturns() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CylerenAgent.class).putExtra("propId", "p7");
		ActivityController<CylerenAgent> first = Robolectric.buildActivity(CylerenAgent.class, start).setup();
		assertTrue(waitFinishing(first.get()));
		first.pause().stop();
		List<String> hits = server.hits("GET s.cyleren.mobi/analytic/track.php?propId=p7");
		assertEquals(1, hits.size());
		// The first run has no stored id, so uId is sent empty.
		assertTrue(hits.get(0).contains("&vr=0.0.8") && hits.get(0).endsWith("&uId="));
		// The default "0" makes the check below pass only if a positive id was stored.
		String id = RuntimeEnvironment.getApplication().getSharedPreferences("p7_Romance with Kareena", Context.MODE_PRIVATE)
				.getString("cylerenAnalyticsId", "0");
		assertTrue(Integer.parseInt(id) > 0);

		ActivityController<CylerenAgent> second = Robolectric.buildActivity(CylerenAgent.class, start).setup();
		assertTrue(waitFinishing(second.get()));
		hits = server.hits("GET s.cyleren.mobi/analytic/track.php?propId=p7");
		assertEquals(2, hits.size());
		// The second run sends the stored id.
		assertTrue(hits.get(1).contains("&uId=" + id + "&st="));
	}

	private boolean waitFinishing(Activity activity) throws InterruptedException {
		// Polls up to 200 × 20 ms, about four seconds; unlike Phone.waitFor it only sleeps and
		// never idles the main looper.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
		}
		return activity.isFinishing();
	}

	@Test
	public void installNotifierNotifiesOncePerInstallThenOpensTheApp() throws Exception {
		Activity first = Robolectric.buildActivity(CylerenInstallNotifier.class).setup().get();
		assertTrue(waitFinishing(first));
		assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
		List<String> hits = server.hits("GET notify.example/test/ti.php?&mn=Romance%20with%20Kareena");
		assertEquals(1, hits.size());

		Activity second = Robolectric.buildActivity(CylerenInstallNotifier.class).setup().get();
		// Already installed, the second notifier finishes during setup, starts Splash and sends no
		// second notification.
		assertTrue(second.isFinishing());
		assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, server.hits("notify.example").size());
	}

	@Test
	public void installNotifierThatCannotReachItsServerOpensTheAppOnce() throws Exception {
		ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		app.metaData = new Bundle();
		app.metaData.putString("cylerenAndriodNotify", "https://notify.example:9/ti.php?"); // nothing listens
		Activity notifier = Robolectric.buildActivity(CylerenInstallNotifier.class).setup().get();
		assertTrue(waitFinishing(notifier));
		// The extra sleep gives a late second start time to appear, so the null below shows Splash
		// was started only once.
		Thread.sleep(300);
		assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	@Test
	public void smsResultReceiverToastsTheResult() throws Exception {
		startAd("text");
		Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new SmsResultReceiver(view), new IntentFilter("SMS_SENT"), Context.RECEIVER_EXPORTED);
		// Activity.RESULT_OK (-1) gives the sent toast; any other code, such as 1 below, gives the
		// failure toast.
		context.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		phone.run(0);
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
		context.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, 1, null, null);
		phone.run(0);
		assertEquals("SMS Failed to sent", ShadowToast.getTextOfLatestToast());
	}
}
