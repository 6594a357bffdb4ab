/*
 * Stand-in for the phone around the app under Robolectric: it launches the app as the launcher
 * does, keeps the app's activities as a task (opening those the app starts, resuming the one below
 * when the top one finishes), turns the main looper and draws the top activity's frames, which
 * Robolectric leaves undrawn. Media playback gets media info for every stream address, and a
 * sign-in page is answered by following its redirect.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Phone {

	private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
	/** The screen the frames are drawn on. */
	public final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

	/** Starts the launcher activity of the app's manifest. */
	public static Phone launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(215000, 0));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Phone phone = new Phone();
		phone.open(launchers.get(0).activityInfo.name, main);
		return phone;
	}

	public Activity top() {
		return task.get(task.size() - 1).get();
	}

	/** The activity of the given class in the task, or null. */
	public <T extends Activity> T find(Class<T> type) {
		for (ActivityController<? extends Activity> controller : task) {
			if (type.isInstance(controller.get())) {
				return type.cast(controller.get());
			}
		}
		return null;
	}

	/**
	 * Answers the sign-in page the web view shows, as the user and the browser would: the page
	 * signs in and redirects, and the navigation to the redirect's address goes to the client.
	 */
	public void signIn(WebView webView) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String location = page.getHeaderField("Location");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
		run(0);
	}

	/** Presses the back key on the top activity. */
	public void back() {
		top().onBackPressed();
		run(0);
	}

	/** Runs the phone until condition holds; false when it does not within ten seconds. */
	public boolean waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			run(20);
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the phone for about millis: the main looper, the task and a frame of the top activity. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				task.get(task.size() - 1).pause().stop();
				open(next.getComponent().getClassName(), next);
			}
			while (task.size() > 1 && top().isFinishing()) {
				task.remove(task.size() - 1).pause().stop().destroy();
				task.get(task.size() - 1).restart().resume();
			}
			top().getWindow().getDecorView().draw(new Canvas(screen));
			try {
				Thread.sleep(Math.min(20, Math.max(0, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	@SuppressWarnings("unchecked")
	private void open(String className, Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			task.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
