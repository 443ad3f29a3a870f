package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.widget.TextView;

import com.catride.customer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import stubserver.RideFlowRoutes;
import stubserver.ServerState;

/** Back on the screen, the app re-syncs the ride state with the server. */
@RunWith(RobolectricTestRunner.class)
public class ReturnHomeTest {

	@Rule public AppStart app = new AppStart();

	/**
	 * Waits for the place search to open, tapping the bar each second it stays shut: a tap when the other bar lies on
	 * top may only bring this one up. The drop search opens by itself half a second after the map, unless the drivers
	 * around came in first and put the pickup bar on top; then that tap of the app's only brings the drop bar up.
	 */
	public static void openSearch(HomeActivity home, int bar) throws Exception {
		int[] steps = {0};
		AppStart.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (++steps[0] % 10 == 0 && PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) home.findViewById(bar).performClick();
			return PassengerScreenMode.P_SEARCH == HomeActivity.passengerScreenMode;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The drop search that opens by itself; back closes it to the initial screen. */
	public static void closeDropSearch(HomeActivity home) throws Exception {
		openSearch(home, R.id.relativeLayoutDestSearchBar);
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
	}

	@Test
	public void returnToScreen_showsRideAcceptedMeanwhile() throws Exception {
		HomeActivity home = app.home();
		closeDropSearch(home);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(home);

		// While the screen is away, the user's ride, requested from another device, is accepted.
		HttpURLConnection request = (HttpURLConnection) new URL(app.server.url() + "/request_ride").openConnection();
		request.setDoOutput(true);
		request.getOutputStream().write(("access_token=" + Data.userData.accessToken
				+ "&latitude=30.7333&longitude=76.7794&region_id=1").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, request.getResponseCode());
		ServerState.Ride ride = app.server.state().rides.values().iterator().next();
		RideFlowRoutes.driverActs(app.server.state(), ride);

		instrumentation.callActivityOnResume(home);
		TextView driverName = home.findViewById(R.id.textViewInRideDriverName);
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
				&& ride.driver.name.contentEquals(driverName.getText()));
	}
}
