/*
 * Each loop round runs the main looper until the current screen has started another or 10 s pass,
 * prints what the current screen shows, then builds the started one from its intent so it gets the
 * extras the app put in. The server's URL is set as a system property before the splash is built,
 * and the finally block clears it and stops the server even when a screen fails to start.
 */
package product.clicklabs.jugnoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's start command: does the host's part. It starts the stand-in server, launches the
 * launcher activity as Android would, follows each screen the app opens and prints what it shows.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.setProperty("app.server.url", server.url());
		try {
			Activity activity = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
			// Five screens at most, so screens that keep opening each other can't run the test
			// forever.
			for (int screens = 0; screens < 5; screens++) {
				Intent next = null;
				long deadline = System.currentTimeMillis() + 10000;
				while (next == null && System.currentTimeMillis() < deadline) {
					Thread.sleep(10);
					// Network answers come back on the main looper, so the next screen is only
					// started once it is idled.
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(activity).getNextStartedActivity();
				}
				// The screen is printed even when nothing followed it, so the last screen reached
				// still shows.
				print(activity);
				if (next == null) break;
				// The class comes from the intent's component; asSubclass throws if it is not an
				// Activity.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			}
		} finally {
			System.clearProperty("app.server.url");
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden view's children are skipped with it, since the user can't see them either.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		}
	}
}
