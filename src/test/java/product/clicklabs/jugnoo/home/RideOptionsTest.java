/*
 * Checks the ride options panel before a request against the server's own data. It compares driver
 * markers filtered by vehicle type, the ETA, the base fare, and the fare estimate range with
 * values computed from ServerState. It also covers choosing Paytm or cash once a wallet is linked,
 * and a note for the driver that goes with the request. Map markers are read from the StandInMap
 * that ShadowSupportMapFragment last created. linkPaytm is package-visible: RideEndTest sets app
 * on its own instance and calls it.
 */
package product.clicklabs.jugnoo.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomCashFragment;
import stubs.maps.ShadowSupportMapFragment;
import stubs.maps.StandInMap;
import stubserver.ServerState;

/** The ride options before a request: drivers, fare, payment and a note for the driver. */
@RunWith(RobolectricTestRunner.class)
public class RideOptionsTest {

	/**
	 * Not final, because RideEndTest assigns this field on an instance it creates itself.
	 */
	@Rule public AppStart app = new AppStart();

	/** Opens the home screen and picks a destination in the search it opens, which looks up the drivers. */
	private HomeActivity homeWithDrop() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		RideFlowTest.pickDrop(home);
		// Picking a drop sets off a new driver lookup; waiting for its drivers keeps the tests
		// from reading an empty list.
		AppStart.waitFor(() -> !Data.autoData.getDriverInfos().isEmpty());
		return home;
	}

	private static RequestRideOptionsFragment options(HomeActivity home) {
		return home.bottomPanel.getRequestRideOptionsFragment();
	}

	@Test
	public void nearbyDriversAndEta() throws Exception {
		HomeActivity home = homeWithDrop();
		// Server drivers are split by whether their vehicle type matches the selected option,
		// keyed by position, to compare with marker positions.
		int vehicleType = options(home).getRegionSelected().getVehicleType();
		Set<LatLng> expected = new HashSet<>(), others = new HashSet<>(), shown = new HashSet<>();
		for (ServerState.Driver driver : app.server.state().drivers) {
			(driver.vehicleType == vehicleType ? expected : others).add(new LatLng(driver.latitude, driver.longitude));
		}
		// Markers can be redrawn when the drivers are fetched again, so the shown set is rebuilt
		// on every poll.
		AppStart.waitFor(() -> {    // the drivers asked for again with the drop
			shown.clear();
			for (StandInMap.Shape marker : ShadowSupportMapFragment.lastMap.markers()) shown.add((LatLng) marker.properties.get("Position"));
			return shown.containsAll(expected);
		});
		// Without drivers of the selected type, containsAll above would pass on an empty set.
		assertTrue(!expected.isEmpty());
		// After retainAll, others holds only those drivers of other types that have a marker on
		// the map.
		others.retainAll(shown);
		assertTrue("drivers of other vehicles are not shown", others.isEmpty());
		assertEquals(options(home).getRegionSelected().getEta(), ((TextView) home.findViewById(R.id.textViewCentrePinETA)).getText().toString());
	}

	@Test
	public void driversListedAtOpen() throws Exception {
		// At the airport, with the map left where the screen opened, the free drivers around are listed at once.
		ServerState.Place airport = app.server.state().place("Airport");
		OpenHomeTest.deviceAt(airport.latitude, airport.longitude);
		HomeActivity home = app.home();
		ReturnHomeTest.closeDropSearch(home);
		int vehicleType = options(home).getRegionSelected().getVehicleType();
		Set<LatLng> around = new HashSet<>(), shown = new HashSet<>();
		for (ServerState.Driver driver : app.server.state().fleetAround(airport.latitude, airport.longitude)) {
			// Only drivers of the selected type within 5 km of the airport are expected to be
			// listed.
			if (driver.vehicleType == vehicleType && ServerState.distanceKm(airport.latitude, airport.longitude, driver.latitude, driver.longitude) <= 5) around.add(new LatLng(driver.latitude, driver.longitude));
		}
		AppStart.waitFor(() -> {
			shown.clear();
			for (StandInMap.Shape marker : ShadowSupportMapFragment.lastMap.markers()) shown.add((LatLng) marker.properties.get("Position"));
			return shown.containsAll(around);
		});
		// Guards against passing trivially when no such driver is near the airport.
		assertTrue(!around.isEmpty());
	}

	/** The fare the server asks for the route of the fare estimate screen: one corner, as its directions draw it. */
	private double serverFare(ServerState.Region region, double lat1, double lng1, double lat2, double lng2) {
		// An L-shaped route: north-south along the start longitude, then east-west along the end
		// latitude, for example 3 km plus 4 km, giving 7 km.
		double km = ServerState.distanceKm(lat1, lng1, lat2, lng1) + ServerState.distanceKm(lat2, lng1, lat2, lng2);
		// Time is taken at 25 km/h, so 7 km gives 7 / 25 × 60 = 16.8 minutes.
		return region.fare(km, km / 25 * 60, 1);
	}

	/** Opens the fare estimate from the ride options and returns the "min - max" it shows. */
	private double[] fareEstimate(HomeActivity home) throws Exception {
		options(home).getView().findViewById(R.id.linearLayoutFareEstimate).performClick();
		FareEstimateActivity screen = AppStart.follow(home, FareEstimateActivity.class);
		TextView fare = screen.findViewById(R.id.textViewFare);
		// Waits for the text to hold the range, since it fills in only after the estimate arrives.
		AppStart.waitFor(() -> fare.getText().toString().contains(" - "));
		String[] range = fare.getText().toString().split(" - ");
		// Both sides must be plain numbers; any currency sign in the text would make parseDouble
		// throw.
		return new double[]{Double.parseDouble(range[0]), Double.parseDouble(range[1])};
	}

	@Test
	public void fareEstimateAndBaseFare() throws Exception {
		HomeActivity home = homeWithDrop();
		options(home).getView().findViewById(R.id.linearLayoutFare).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		// The fare details dialog shows the region's base fare.
		assertEquals("₹25", ((TextView) details.findViewById(R.id.tvMessage)).getText().toString());

		// Assumes the option selected at open is region "1" of the server.
		double fare = serverFare(app.server.state().region("1"), 30.7333, 76.7794, Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude);
		double[] range = fareEstimate(home);
		// The range is expected to be 0.9 and 1.1 times the server's fare, within 1.5 for
		// rounding: a fare of 100 gives about 90 to 110.
		assertEquals(fare * 0.9, range[0], 1.5);
		assertEquals(fare * 1.1, range[1], 1.5);
	}

	/** Links the user's Paytm wallet at the server, as another device of the user would. */
	void linkPaytm() throws Exception {
		ServerState.User user = app.server.state().usersByToken.get(Data.userData.accessToken);
		// The OTP is stored under the user's id at the server, and the same value is then posted,
		// so the link succeeds without the app.
		app.server.state().otps.put("paytm:" + user.userId, "4321");
		HttpURLConnection connection = (HttpURLConnection) new URL(app.server.url() + "/paytm/login_with_otp").openConnection();
		connection.setDoOutput(true);
		// The form body is written and the stream closed before getResponseCode sends the request
		// and reads the reply.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("access_token=" + user.accessToken + "&otp=4321").getBytes("UTF-8"));
		}
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void choosePaymentAndRefreshWallet() throws Exception {
		HomeActivity home = app.home();
		linkPaytm();
		// The app learns of the link only after this push makes it fetch the wallet again.
		AppStart.push("flag", PushFlags.FETCH_WALLET_API_HIT.getOrdinal());
		AppStart.waitFor(() -> Data.userData.getPaytmEnabled() == 1);

		options(home).getView().findViewById(R.id.linearLayoutPaymentMode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.cash), ((TextView) dialog.findViewById(R.id.textViewCash)).getText().toString());
		// Removing ".0" lets "₹ 200.0" and "₹ 200" both match.
		assertEquals("₹ 200", ((TextView) dialog.findViewById(R.id.textViewPaytmValue)).getText().toString().replace(".0", ""));
		dialog.findViewById(R.id.relativeLayoutPaytm).performClick();
		// Choosing Paytm in the dialog sets the pickup payment option, which the options panel
		// then names.
		assertEquals(PaymentOption.PAYTM.getOrdinal(), Data.autoData.getPickupPaymentOption());
		assertEquals(MyApplication.getInstance().getWalletCore().getPaymentOptionName(PaymentOption.PAYTM.getOrdinal(), home),
				((TextView) options(home).getView().findViewById(R.id.textViewPaymentModeValue)).getText().toString());

		// the payment page of the bottom panel shows the wallet too, and choosing cash there applies it
		android.view.View cashPage = null;
		// If several such fragments exist, the last one listed is used; none leaves cashPage null
		// and fails below.
		for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SlidingBottomCashFragment) cashPage = fragment.getView();
		}
		assertEquals("₹ 200", ((TextView) cashPage.findViewById(R.id.textViewPaytmValue)).getText().toString().replace(".0", ""));
		assertEquals(home.getString(R.string.cash), ((TextView) cashPage.findViewById(R.id.textViewCash)).getText().toString());
		cashPage.findViewById(R.id.linearLayoutCash).performClick();
		assertEquals(PaymentOption.CASH.getOrdinal(), Data.autoData.getPickupPaymentOption());
		assertEquals(MyApplication.getInstance().getWalletCore().getPaymentOptionName(PaymentOption.CASH.getOrdinal(), home),
				((TextView) options(home).getView().findViewById(R.id.textViewPaymentModeValue)).getText().toString());
	}

	@Test
	public void noteForDriver() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		RideFlowTest.pickDrop(home);
		// Idling for a second lets the screen settle after the drop is chosen, before the notes
		// are opened.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.findViewById(R.id.rlNotes).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etValue)).setText("Blue gate, second floor");
		dialog.findViewById(R.id.bConfirm).performClick();
		// The note icon shows once a note is saved.
		assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.imageViewNotes).getVisibility());

		home.findViewById(R.id.rlNotes).performClick();
		// Reopening the dialog shows the saved note, and confirming it again keeps it.
		assertEquals("Blue gate, second floor", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etValue)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bConfirm).performClick();

		// The note goes with the ride request, and the server keeps it on the ride.
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> !app.server.state().rides.isEmpty());
		// The server's first ride must carry the note sent with the request.
		assertEquals("Blue gate, second floor", app.server.state().rides.values().iterator().next().note);
	}
}
