package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.catride.customer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import product.clicklabs.jugnoo.home.HomeActivity;

import java.util.concurrent.Callable;

import stubserver.ServerState;
import stubserver.StubServer;

/** The launcher logs in with the saved token and opens home; a refused token goes back to the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		System.setProperty("app.server.url", server.url());
		context = RuntimeEnvironment.getApplication();
		// Data is static and outlives a test, so a login left from an earlier test would make
		// waitFor(Data.userData != null) pass at once.
		Data.userData = null;
		Data.autoData = null;
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server.url");
		server.stop();
	}

	@Test
	public void loginWithSavedTokenFillsStateAndOpensHome() throws Exception {
		ServerState.User user = server.state().signIn("+15550100042");
		// Saved as the app saves a token after a login, so the splash logs in with it and does not
		// sign in afresh.
		AccessTokenGenerator.saveAccessToken(context, user.accessToken, String.valueOf(user.userId));

		ActivityController<SplashNewActivity> splash = Robolectric.buildActivity(SplashNewActivity.class).setup();
		waitFor(() -> Data.userData != null);

		assertEquals(user.accessToken, Data.userData.accessToken);
		assertEquals(String.valueOf(user.userId), Data.userData.userId);
		assertNotNull(Data.autoData);
		assertEquals("+15550109999", product.clicklabs.jugnoo.config.Config.getSupportNumber(context));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes once it has started home, so back does not return to it.
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void refusedTokenLogsOutAndStartsAgainFromSplash() throws Exception {
		AccessTokenGenerator.saveAccessToken(context, "no-such-token", "0");

		ActivityController<SplashNewActivity> splash = Robolectric.buildActivity(SplashNewActivity.class).setup();
		// The logout is seen as the saved token being cleared to the empty string.
		waitFor(() -> "".equals(AccessTokenGenerator.getAccessTokenPair(context).first));

		assertNull(Data.userData);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.your_login_session_expired), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button's click posts, including the start of the new
		// splash.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(SplashNewActivity.class.getName(), next.getComponent().getClassName());

		// The new splash has no token: it signs in afresh and logs in with the new one.
		Robolectric.buildActivity(SplashNewActivity.class, next).setup();
		waitFor(() -> Data.userData != null);
		// The token the fresh sign-in saved is the one logged in with, and the server knows it.
		assertEquals(AccessTokenGenerator.getAccessTokenPair(context).first, Data.userData.accessToken);
		assertNotNull(server.state().usersByToken.get(Data.userData.accessToken));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Checked before each sleep, so a condition that already holds never fails, even with
			// the deadline passed.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
