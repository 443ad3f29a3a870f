package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.catride.customer.R;
import com.hippo.HippoConfig;
import com.mimevo.home.FreshActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import stubserver.RideFlowRoutes;
import stubserver.ServerState;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** H22-H31: the home screen's jobs around a ride, each from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class H22to31HomeJobsTest {

	@Rule public AppStart app = new AppStart();

	/** Sends a push to the home screen as the push service hands it on. */
	private static void push(HomeActivity home, int flag, String message) {
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("fatafat-cart-broadcast")
				.putExtra("flag", flag).putExtra("message", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown that has the given view. */
	private static Dialog dialogWith(int viewId) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) found = dialog;
		}
		return found;
	}

	/** The screen the app opened last, from the home screen or through the application. */
	private static Intent started(HomeActivity home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** POSTs to the stand-in server as the user's other device does. */
	private void post(String path, String body) throws Exception {
		HttpURLConnection request = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		request.setDoOutput(true);
		request.getOutputStream().write(("access_token=" + Data.userData.accessToken + "&" + body).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, request.getResponseCode());
	}

	/**
	 * A ride requested from the user's other device: the screen takes it up when it comes back, the
	 * driver drives it to its end, and the ride-end push reaches the screen, which shows the ride end.
	 */
	private ServerState.Ride endedRide(HomeActivity home) throws Exception {
		AppStart.waitFor(() -> home.isMapReady);
		post("/request_ride", "latitude=30.7333&longitude=76.7794&region_id=1");
		ServerState.Ride ride = app.server.state().rides.values().iterator().next();
		RideFlowRoutes.driverActs(app.server.state(), ride);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL);
		for (int i = 0; i < 5 && ride.status != ServerState.Ride.ENDED; i++) {
			RideFlowRoutes.driverActs(app.server.state(), ride);
		}
		home.onPromoReceived(String.valueOf(ride.engagementId), null);
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END);
		return ride;
	}

	/** Clicks the shown view under root whose text is the given one. */
	private static boolean click(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.performClick() || ((View) root.getParent()).performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void h22_safetyInfoAndSupport() throws Exception {
		H1OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		home.findViewById(R.id.ivSafetyInfoPicture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(SafetyInfoDialog.class.getName()) != null);
		assertEquals(home.getString(R.string.safety_info_message),
				((TextView) dialogWith(R.id.tvMessage).findViewById(R.id.tvMessage)).getText().toString());

		home.topBar.imageViewHelp.performClick();
		assertEquals(Data.getSupportTitle(), HippoConfig.R().getLastSupportTitle());
	}

	@Test
	public void h27_scheduleRide() throws Exception {
		H1OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		AppStart.waitFor(() -> Data.autoData.getRegionSelected() != null);

		home.topBar.scheduleRideButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.bScheduleRide).performClick();
		AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your " + Data.autoData.getRegionSelected().getRegionName() + " ride is scheduled"));
		assertNull(home.findScheduleRideFragment());
	}

	@Test
	public void h30_pushesDeepLinksAndServiceSwitch() throws Exception {
		H1OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		Data.deepLinkIndex = AppLinkIndex.JUGNOO_CASH.getOrdinal();
		push(home, 122112, null);
		assertEquals(PaymentActivity.class.getName(), started(home).getComponent().getClassName());
		assertEquals(-1, Data.deepLinkIndex);

		home.drawerLayout.openDrawer(GravityCompat.START);
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("fatafat-cart-broadcast").putExtra("open_type", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
		assertEquals(FreshActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void h28_answerPaytmRechargeRequest() throws Exception {
		H1OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		push(home, PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal(), "{\"transfer_id\":\"77\",\"transfer_sender_name\":\"Asha\","
				+ "\"transfer_phone\":\"+15550100077\",\"transfer_amount\":\"150\"}");
		Dialog dialog = dialogWith(R.id.tvMessage);
		assertEquals("Asha (+15550100077) asks you to recharge 150", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

		dialog.findViewById(R.id.bConfirm).performClick();
		AppStart.waitFor(() -> !dialog.isShowing());
		assertNull(Data.userData.getPaytmRechargeInfo());
	}

}
