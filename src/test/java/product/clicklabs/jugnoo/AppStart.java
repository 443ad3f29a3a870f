package product.clicklabs.jugnoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import io.paperdb.Paper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import stubs.maps.ShadowSupportMapFragment;
import stubserver.StubServer;

/**
 * Test helper (a JUnit rule): starts the stand-in server, points the app at it and runs the app as
 * Android would, from the launcher through the screens it opens.
 */
public class AppStart extends ExternalResource {

	public StubServer server;
	/** Activities started by follow: destroyed after the test, so their receivers don't hear the next test's broadcasts. */
	private static final List<ActivityController<?>> followed = new ArrayList<>();

	@Override
	protected void before() throws Exception {
		server = StubServer.start();
		System.setProperty("app.server.url", server.url());
		Data.userData = null;
		Data.autoData = null;
		HomeActivity.passengerScreenMode = null;
		Paper.book().destroy(); // Paper keeps its book, and the carts in it, from the test before
		// The user has allowed the app's location before, as on a phone the app ran on (the home screen's opening test takes it back).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Override
	protected void after() {
		closeScreens();
		settle();
		System.clearProperty("app.server.url");
		server.stop();
	}

	/**
	 * Lets the answers still on their way reach the closed screens in this test, not in the next one
	 * (they would change its shared Data): runs the main looper until the server has been quiet a while
	 * and no other thread is running the app's code.
	 */
	private void settle() {
		long deadline = System.currentTimeMillis() + 3000;
		while ((server.busy() || appThreadRunning()) && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Exception e) {
				// a closed screen's answer; the test is over
			}
		}
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) continue;
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("product.clicklabs.") || frame.getClassName().startsWith("com.mimevo.")) return true;
			}
		}
		return false;
	}

	/**
	 * Launches the launcher activity, follows it to the home screen and waits for the map. The tutorial
	 * that a first login opens over the home screen is left unopened, as if the user closed it at once.
	 */
	public HomeActivity home() throws Exception {
		HomeActivity home = follow(Robolectric.buildActivity(SplashNewActivity.class).setup().get(), HomeActivity.class);
		Intent next = shadowOf(home).peekNextStartedActivity();
		if (next != null && TutorialActivites.class.getName().equals(next.getComponent().getClassName())) {
			shadowOf(home).getNextStartedActivity();
		}
		waitFor(() -> ShadowSupportMapFragment.lastMap != null);
		return home;
	}

	/** Destroys the screens started so far, as Android does once the user has left them all. */
	public static void closeScreens() {
		for (ActivityController<?> controller : followed) {
			try {
				controller.close(); // through onPause and onStop, which unregister receivers and stop timers
			} catch (RuntimeException e) {
				// already destroyed by the app
			}
		}
		followed.clear();
	}

	/** Starts, as Android would, the activity that {@code from} started, once it is of the given type. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& type.getName().equals(next[0].getComponent().getClassName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
		followed.add(controller); // closed after the test even when its start fails
		return controller.setup().get();
	}

	/**
	 * Delivers a push as the push host does (it can't be had here): the app's push service receives a
	 * message with the data, given as field, value, field, value…
	 */
	public static void push(Object... data) {
		Map<String, String> fields = new HashMap<>();
		for (int i = 0; i < data.length; i += 2) fields.put((String) data[i], String.valueOf(data[i + 1]));
		Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app").setData(fields).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network callbacks arrive on it), for 30 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + "; last dialog: "
						+ (ShadowDialog.getLatestDialog() == null ? null : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The dialog shown last that is still showing and has the view; a loading dialog shown after it doesn't hide it. */
	public static Dialog shownDialogWith(int viewId) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) found = dialog;
		}
		return found;
	}

	/** The same, once there is one. */
	public static Dialog dialogWith(int viewId) throws Exception {
		waitFor(() -> shownDialogWith(viewId) != null);
		return shownDialogWith(viewId);
	}

	/** The alert on screen whose message contains the text, null for none; a loading dialog shown after it doesn't hide it. */
	public static AlertDialog alertWith(String text) {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) found = (AlertDialog) dialog;
		}
		return found;
	}

	/** The texts the user can see under a view. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
