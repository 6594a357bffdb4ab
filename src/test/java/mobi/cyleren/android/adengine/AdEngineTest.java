package mobi.cyleren.android.adengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixtania.romancewithkareena.Splash;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

	private StandInServer server;
	private Phone phone;
	private CylerenAdManager manager;
	private CylerenAdView view;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.reset();
		CylerenAdView.cache.clear();
		CylerenAdView.cylerenAdManagerActivityForced = false;
	}

	@After
	public void stopAdThreads() {
		if (view != null) {
			view.startThread = false;
		}
	}

	private void launch(String ad) throws Exception {
		server.ad = ad;
		phone = Phone.launch();
		manager = (CylerenAdManager) phone.top();
		view = manager.cylerenAdView;
	}

	private void startAd(String ad) throws Exception {
		launch(ad);
		assertTrue(phone.waitFor(() -> view.adLoaded && view.getRskLabel() != null));
	}

	/** Touches a soft key: the left or right end of the bottom of the view. */
	private void softKey(View target, boolean right) {
		int x = right ? target.getWidth() - 5 : 5;
		int y = target.getHeight() - 5;
		long now = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		phone.run(0);
	}

	private MenuBar menuBar() {
		View content = ((android.view.ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		List<View> found = new ArrayList<>();
		collect(content, MenuBar.class, found);
		return (MenuBar) found.get(0);
	}

	static <T extends View> void collect(View root, Class<T> type, List<View> found) {
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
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
			if (label.equals(manager.menuLabels[i])) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				phone.run(0);
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startAdShowsTextWithSoftKeysAndSkipOpensTheApp() throws Exception {
		startAd("text");
		assertEquals(1, server.hits("showat=start").size());
		assertEquals("[Advt]", view.bracketedTitle);
		assertEquals(1, view.displayState);
		assertEquals("Options", view.getLskLabel());
		assertEquals("Skip Ad", view.getRskLabel());

		softKey(view, true);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Splash));
	}

	@Test
	public void imageAdIsDownloadedAndShown() throws Exception {
		startAd("image");
		assertEquals(3, view.displayState);
		assertEquals(1, server.hits("GET a.cyleren.mobi/files/ad_image.png").size());
		assertEquals(1, server.hits("e=image-once").size());
	}

	@Test
	public void videoAdPlaysInItsOwnLayoutWithMenuBar() throws Exception {
		launch("video");
		assertTrue(phone.waitFor(() -> view.videoViewLayout != null));
		assertEquals("http://a.cyleren.mobi/files/trailer.mp4", shadowOf(view.videoView).getVideoURIString());
		assertTrue(view.videoView.isPlaying());
		assertEquals("Options", menuBarLabels()[0]);
		assertEquals("Skip Ad", menuBarLabels()[1]);
		assertEquals(1, server.hits("e=video-once").size());
	}

	private String[] menuBarLabels() {
		return new String[] { view.getLskLabel(), view.getRskLabel() };
	}

	@Test
	public void touchingTheAdOpensTheActionListWithIcons() throws Exception {
		startAd("text");
		long now = SystemClock.uptimeMillis();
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
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		assertEquals(1, server.hits("e=call-once").size());
		assertEquals(1, server.hits("e=call").size() - 1);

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
		assertEquals("Reminder set for sale", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backRestoresTheAdAndAnEntryShowsAnotherRender() throws Exception {
		startAd("text");
		openActionList();
		softKey(menuBar(), false);
		assertFalse(manager.actionListSelected);
		assertEquals(view, ((android.view.ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0));

		openActionList();
		chooseAction("See the offer");
		assertTrue(phone.waitFor(() -> view.adLoaded && view.displayState == 3));
		assertEquals(1, server.hits("e=image-once").size());
	}
}
