package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import stubs.maps.ShadowSupportMapFragment;
import stubs.maps.StandInMap;
import stubserver.ServerState;

/** Before the ride: a special pickup point, offers and coupons. */
@RunWith(RobolectricTestRunner.class)
public class PreRideTest {

	@Rule public AppStart app = new AppStart();

	/** The home screen with its pickup at the station, whose two gates are its special pickup points. */
	private HomeActivity homeAtStation() throws Exception {
		ServerState.Place station = app.server.state().place("Central Station");
		OpenHomeTest.deviceAt(station.latitude, station.longitude);
		HomeActivity home = app.home();
		AppStart.waitFor(() -> home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		ReturnHomeTest.closeDropSearch(home);
		// The drivers at the pickup are known since the screen opened, so a tap on Ride now goes on to the ride screen.
		AppStart.waitFor(() -> Data.autoData.getNearbyPickupRegions() != null);
		return home;
	}

	@Test
	public void chooseSpecialPickupPoint() throws Exception {
		HomeActivity home = homeAtStation();
		TextView bar = home.findViewById(R.id.textViewInitialSearch);
		String address = bar.getText().toString(); // the pickup's address, at the point the app chose first
		assertFalse(address.isEmpty());
		home.findViewById(R.id.imageViewRideNow).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Set<Object> pins = new HashSet<>();
		for (StandInMap.Shape marker : ShadowSupportMapFragment.lastMap.markers()) pins.add(marker.properties.get("Title"));
		assertTrue(pins.containsAll(Arrays.asList("Gate 1", "Gate 2")));

		// The top bar's back arrow leaves the special pickup points; the confirm button's own step runs again
		// after it: the top bar gives its title up to the chosen service.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlSpecialPickup).getVisibility());
		assertEquals(View.VISIBLE, home.topBar.imageViewBack.getVisibility());
		home.topBar.imageViewBack.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, home.findViewById(R.id.rlSpecialPickup).getVisibility());
		assertEquals(View.GONE, home.topBar.titleLayout.getVisibility());

		// Ride now again brings the gates back.
		home.findViewById(R.id.imageViewRideNow).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlSpecialPickup).getVisibility());
		Spinner gates = home.findViewById(R.id.simpleSpinner);
		gates.setSelection(1);
		AppStart.waitFor(() -> new LatLng(30.6717, 76.7896).equals(Data.autoData.getPickupLatLng()));
		assertEquals("Gate 2, " + address, bar.getText().toString());
		confirmAtGate(home, 30.6717, 76.7896, "Gate 2, " + address);
	}

	@Test
	public void askFromTheGateThePointsOpenAt() throws Exception {
		// Ride now opens the special pickup points at Gate 1: the bar puts its label before the pickup's address, and
		// confirmed untouched, the ride is asked from Gate 1 with that text.
		HomeActivity home = homeAtStation();
		TextView bar = home.findViewById(R.id.textViewInitialSearch);
		String address = bar.getText().toString();
		home.findViewById(R.id.imageViewRideNow).performClick();
		AppStart.waitFor(() -> ("Gate 1, " + address).equals(bar.getText().toString()));
		confirmAtGate(home, 30.6707, 76.7906, "Gate 1, " + address);
	}

	/**
	 * The map settles at the gate and the screen refreshes the drivers around it: the gate stays chosen, and the
	 * confirmed ride is asked from its point with the bar's text.
	 */
	private void confirmAtGate(HomeActivity home, double latitude, double longitude, String text) throws Exception {
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		AppStart.waitFor(() -> !app.server.busy());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(text, ((TextView) home.findViewById(R.id.textViewInitialSearch)).getText().toString());
		home.findViewById(R.id.bSpecialPicupConfirmRequest).performClick();
		AppStart.dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick(); // the gate lies away from the device
		AppStart.waitFor(() -> ride() != null);
		assertEquals(latitude, ride().pickupLatitude, 1e-6);
		assertEquals(longitude, ride().pickupLongitude, 1e-6);
		assertEquals(text, ride().pickupAddress);
	}

	private ServerState.Ride ride() {
		return app.server.state().rides.isEmpty() ? null : app.server.state().rides.values().iterator().next();
	}

	@Test
	public void applyOfferToRide() throws Exception {
		// The rider holds two ride offers, as every user does; the first applies by itself.
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		RideFlowTest.pickDrop(home);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RequestRideOptionsFragment options = home.bottomPanel.getRequestRideOptionsFragment();
		assertEquals(home.getString(R.string.nl_offers) + "\n2", ((TextView) options.getView().findViewById(R.id.textViewOffers)).getText().toString());
		assertEquals(7, options.getSelectedCoupon().getId());

		options.getView().findViewById(R.id.textViewOffers).performClick();
		AlertDialog offers = (AlertDialog) ShadowDialog.getLatestDialog();
		offers.getListView().performItemClick(null, 1, 1);
		assertEquals(8, options.getSelectedCoupon().getId());

		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING && ride() != null);
		assertEquals("8", ride().coupon);
	}
}
