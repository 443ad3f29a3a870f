package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MultiStopsActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.Utils;
import stubs.maps.ShadowSupportMapFragment;
import stubs.maps.StandInMap;
import stubserver.RideFlowRoutes;
import stubserver.ServerState;
import stubserver.WalletRoutes;

/** The ride, from the request through the driver search and the driver's way to the ride itself. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowTest {

	@Rule public AppStart app = new AppStart();

	/** Opens the home screen, picks a drop in the drop search that opens by itself and requests a ride, up to the driver search. */
	HomeActivity requestRide() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		return requestRide(app.home());
	}

	/** The same from the open home screen. */
	HomeActivity requestRide(HomeActivity home) throws Exception {
		pickDrop(home);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// No surge, so no priority tip to accept: the request goes straight on.
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING && ride() != null);
		return home;
	}

	/** Once the ride options are shown, picks City Mall in the drop search that opens by itself and waits for the initial screen with the drop. */
	static void pickDrop(HomeActivity home) throws Exception {
		AppStart.waitFor(() -> home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		ReturnHomeTest.openSearch(home, R.id.relativeLayoutDestSearchBar);
		pickPlace(home.findViewById(android.R.id.content), "City Mall");
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.autoData.getDropLatLng() != null);
	}

	/** Types the text into the place search under the view and taps the first place listed. */
	static void pickPlace(View search, String text) throws Exception {
		((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RecyclerView list = search.findViewById(R.id.recyclerViewSearch);
		// The list may still show the places of the text the search opened with.
		AppStart.waitFor(() -> {
			list.measure(0, 0);
			list.layout(0, 0, 1000, 2000);
			return list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.textViewSearchName)).getText().toString().startsWith(text);
		});
		list.getChildAt(0).performClick();
	}

	ServerState.Ride ride() {
		for (ServerState.Ride ride : app.server.state().rides.values()) {
			return ride;
		}
		return null;
	}

	/** The driver takes the requested ride, reaches the pickup and starts it. */
	void driverStartsRide(HomeActivity home) throws Exception {
		driverActs(home, PassengerScreenMode.P_REQUEST_FINAL);
		driverActs(home, PassengerScreenMode.P_DRIVER_ARRIVED);
		driverActs(home, PassengerScreenMode.P_IN_RIDE);
	}

	/** Makes the ride's driver take the next step now and waits until the home screen shows the given mode. */
	void driverActs(HomeActivity home, PassengerScreenMode mode) throws Exception {
		RideFlowRoutes.driverActs(app.server.state(), ride());
		if (mode != PassengerScreenMode.P_REQUEST_FINAL) {
			// The app hears of the driver's later steps by a push, or when the user comes back to it.
			comeBackUntil(home, mode);
		}
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == mode);
	}

	/** The user leaves the app and comes back to it. */
	static void comeBack(HomeActivity home) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
	}

	/**
	 * The same until the screen shows the mode: again after a while, as the answer to an earlier status
	 * check (such as the one of the screen's start) may come in after the one that tells of the change.
	 */
	static void comeBackUntil(HomeActivity home, PassengerScreenMode mode) throws Exception {
		int[] polls = {0};
		AppStart.waitFor(() -> {
			if (polls[0]++ % 300 == 0) comeBack(home);
			return HomeActivity.passengerScreenMode == mode;
		});
	}

	/** A marker stands at the driver's place on the map. */
	boolean driverMarkerShown() {
		for (StandInMap.Shape marker : ShadowSupportMapFragment.lastMap.markers()) {
			LatLng at = (LatLng) marker.properties.get("Position");
			if (Math.abs(at.latitude - ride().driver.latitude) < 1e-4 && Math.abs(at.longitude - ride().driver.longitude) < 1e-4) return true;
		}
		return false;
	}

	@Test
	public void trackDriverToPickupAndArrival() throws Exception {
		HomeActivity home = requestRide();
		driverActs(home, PassengerScreenMode.P_REQUEST_FINAL);
		AppStart.waitFor(this::driverMarkerShown);
		// The driver who took the ride is named (the screen may fill the name just after the mode changes).
		TextView driverName = home.findViewById(R.id.textViewInRideDriverName);
		AppStart.waitFor(() -> ride().driver.name.equals(driverName.getText().toString()));
		// The driver's photo is asked for the driver panel's image (its placeholder shows there while it loads).
		ImageView driverPhoto = home.findViewById(R.id.imageViewInRideDriver);
		AppStart.waitFor(() -> driverPhoto.getDrawable() != null && shadowOf(driverPhoto.getDrawable()).getCreatedFromResId() == R.drawable.ic_driver_placeholder);
		driverActs(home, PassengerScreenMode.P_DRIVER_ARRIVED);
		AppStart.waitFor(this::driverMarkerShown);
	}

	@Test
	public void callOrChatWithDriver() throws Exception {
		HomeActivity home = requestRide();
		driverActs(home, PassengerScreenMode.P_REQUEST_FINAL);
		home.findViewById(R.id.buttonCallDriver).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertTrue(call.getData().toString(), call.getData().toString().endsWith(ride().driver.phoneNo));
		home.findViewById(R.id.bChatDriver).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rideInProgress() throws Exception {
		HomeActivity home = requestRide();
		driverStartsRide(home);
		AppStart.waitFor(this::driverMarkerShown);
	}

	@Test
	public void livePathDrawn() throws Exception {
		HomeActivity home = requestRide();
		driverStartsRide(home);
		// Two minutes on the server drives the car 0.83 km: a path from the pickup in four 0.2 km steps.
		ServerState.Ride ride = ride();
		RideFlowRoutes.timePasses(app.server.state(), ride, 120000);
		comeBack(home);
		AppStart.waitFor(() -> {
			for (StandInMap.Shape line : ShadowSupportMapFragment.lastMap.shapes) {
				List<LatLng> points = (List<LatLng>) line.properties.get("Points");
				// Of the lines only the covered path has a z-index (not the route nor the marker's trail).
				if (line.kind.equals("pl") && !line.removed && (float) line.properties.get("ZIndex") > 0 && points.size() == 5
						&& points.get(0).latitude == ride.pickupLatitude
						&& Math.abs(ServerState.distanceKm(ride.pickupLatitude, ride.pickupLongitude, points.get(4).latitude, points.get(4).longitude) - 0.8) < 1e-3) return true;
			}
			return false;
		});
	}

	@Test
	public void changeDropDuringRide() throws Exception {
		HomeActivity home = requestRide();
		driverStartsRide(home);
		double oldDrop = ride().dropLatitude;
		home.findViewById(R.id.relativeLayoutFinalDropLocationClick).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pickPlace(home.findViewById(R.id.relativeLayoutFinalDropLocationParent), "Bus Stand");
		AppStart.waitFor(() -> ride().dropLatitude != oldDrop && Data.autoData.getDropLatLng().latitude == ride().dropLatitude);
		assertEquals("Bus Stand", ride().dropAddress);
		assertEquals("Bus Stand", ((TextView) home.findViewById(R.id.textViewFinalDropLocationClick)).getText().toString());
	}

	@Test
	public void addStopDuringRide() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		pickDrop(home);
		// The rider picks the ride option that takes stops and requests the ride.
		RecyclerView tabs = home.findViewById(R.id.recyclerViewVehicles);
		tabs.measure(0, 0);
		tabs.layout(0, 0, 1000, 300);
		for (int i = 0; i < Data.autoData.getRegions().size(); i++) {
			if (Data.autoData.getRegions().get(i).getMultipleStopsEnabled() == 1) tabs.getChildAt(i).performClick();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING && ride() != null);
		assertEquals(1, home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getMultipleStopsEnabled());
		driverStartsRide(home);

		home.findViewById(R.id.relativeLayoutFinalDropLocationClick).performClick();
		MultiStopsActivity stops = AppStart.follow(home, MultiStopsActivity.class);
		pickPlace(stops.findViewById(android.R.id.content), "Bus Stand");
		stops.findViewById(R.id.buttonDone).performClick();
		shadowOf(home).receiveResult(stops.getIntent(), shadowOf(stops).getResultCode(), shadowOf(stops).getResultIntent());
		LatLng stop = Data.autoData.getMultiDestList().get(0).getLatLng();
		AppStart.waitFor(() -> ride().stops.size() == 1);
		assertEquals(stop.latitude, ride().stops.get(0)[0], 1e-6);
		assertEquals(stop.longitude, ride().stops.get(0)[1], 1e-6);
		// The stop is numbered on the map.
		boolean numbered = false;
		for (StandInMap.Shape marker : ShadowSupportMapFragment.lastMap.markers()) numbered |= stop.equals(marker.properties.get("Position"));
		assertTrue(numbered);
	}

	@Test
	public void changeDropWhileSearching() throws Exception {
		HomeActivity home = requestRide();
		// The driver search shows the picked drop; a tap on it opens the place search to change it.
		TextView drop = home.findViewById(R.id.tvDropAssigning);
		AppStart.waitFor(() -> "City Mall".equals(drop.getText().toString()));
		assertTrue(drop.isEnabled());
		drop.performClick();
		assertTrue(home.findViewById(R.id.relativeLayoutAssigningDropLocationParent).isShown());
	}

	@Test
	public void cancelRequestWhileSearching() throws Exception {
		HomeActivity home = requestRide();
		// The request's answer has come.
		AppStart.waitFor(() -> !Data.autoData.getSessionId().isEmpty());
		home.findViewById(R.id.tvInitialCancelRide).performClick();
		AppStart.waitFor(() -> ride().status == ServerState.Ride.CANCELLED && HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
	}

	@Test
	public void noDriversFound() throws Exception {
		// Every driver near the pickup is on another ride.
		for (ServerState.Driver driver : app.server.state().fleetAround(30.7333, 76.7794)) driver.busy = true;
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		AppStart.waitFor(() -> home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		ReturnHomeTest.closeDropSearch(home);
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> home.getString(R.string.no_driver_nearby_try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(home.getString(R.string.no_driver_nearby_try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(PassengerScreenMode.P_INITIAL, HomeActivity.passengerScreenMode);
		assertEquals(0, app.server.state().rides.size());
	}

	@Test
	public void cancelAcceptedRide() throws Exception {
		HomeActivity home = requestRide();
		driverActs(home, PassengerScreenMode.P_REQUEST_FINAL);
		home.findViewById(R.id.buttonCancelRide).performClick();
		RideCancellationActivity cancel = AppStart.follow(home, RideCancellationActivity.class);
		cancel.findViewById(R.id.buttonCancelRide).performClick();
		AppStart.waitFor(() -> ride().status == ServerState.Ride.CANCELLED && HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL);
	}

	@Test
	public void cancelAfterFreeWindowWarnsOfCharge() throws Exception {
		HomeActivity home = requestRide();
		driverActs(home, PassengerScreenMode.P_REQUEST_FINAL);
		// The free window passes with the driver still on the way; the user comes back to the app.
		String freeUntil = Data.autoData.getAssignedDriverInfo().getCancelFeeStartTime();
		RideFlowRoutes.timePasses(app.server.state(), ride(), 181000);
		comeBack(home);
		AppStart.waitFor(() -> Data.autoData.getAssignedDriverInfo() != null && !freeUntil.equals(Data.autoData.getAssignedDriverInfo().getCancelFeeStartTime()));
		home.findViewById(R.id.buttonCancelRide).performClick();
		Dialog warning = AppStart.dialogWith(R.id.bConfirm);
		String shown = ((TextView) warning.findViewById(R.id.tvTitle)).getText().toString();
		warning.findViewById(R.id.bConfirm).performClick();
		AppStart.follow(home, RideCancellationActivity.class).findViewById(R.id.buttonCancelRide).performClick();
		AppStart.waitFor(() -> ride().status == ServerState.Ride.CANCELLED);
		// The warning showed the charge the server billed.
		ServerState.User user = app.server.state().usersByToken.get(Data.userData.accessToken);
		double billed = WalletRoutes.putWallet(new JSONObject(), user).getJSONObject("debt_info").getDouble("amount");
		assertEquals(home.getString(R.string.cancellation_charges_format, Utils.formatCurrencyAmount("INR", billed)), shown);
	}

	@Test
	public void requestRideAndWaitForDriver() throws Exception {
		HomeActivity home = requestRide();
		assertEquals(ServerState.Ride.REQUESTED, ride().status);
		assertEquals(Data.autoData.getDropLatLng().latitude, ride().dropLatitude, 1e-6);
		assertTrue(home.findViewById(R.id.assigningLayout).isShown());
	}
}
