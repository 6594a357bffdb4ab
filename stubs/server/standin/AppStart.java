/*
 * The start, not part of the test suite: launches the app under Robolectric as a phone's launcher
 * does, with the server stand-in answering for the outside hosts, lets the start ad load, saves a
 * screenshot of that screen to target/start.png and prints the activity's name.
 */
package standin;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		Phone phone = Phone.launch();
		phone.waitFor(() -> !server.hits("notify").isEmpty());
		phone.run(1000);
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			phone.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + phone.top().getClass().getName() + ", showing the start ad of "
				+ server.hits("adapi.php").size() + " ad request(s); screenshot: target/start.png");
	}
}
