/*
 * Opens the home screen at a fixed device location and checks what it shows first: the map centred
 * on the pickup with its address, every server region by name, the location permission asked
 * through the my-location button, and the side menu. deviceAt feeds the location to Robolectric's
 * LocationManager and is shared by the other home tests. The second test checks that closing the
 * screens removes every location listener the screen registered.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import product.clicklabs.jugnoo.AppStart;
import stubserver.RideRoutes;
import stubserver.ServerState;

/** The home screen opens with the map, the pickup at the device location, the regions, the location permission asked and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class OpenHomeTest {

	@Rule public AppStart app = new AppStart();

	/** Puts the device at a place, as its GPS would report it. */
	static void deviceAt(double lat, double lng) {
		// The last known location serves immediate reads and simulateLocation feeds registered
		// listeners, so the app gets the point whichever way it asks.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(manager).simulateLocation(location);
	}

	@Test
	public void openHomeScreen() throws Exception {
		deviceAt(30.7333, 76.7794);
		// Denied before the screen opens, so the my-location button takes the path that asks for
		// the permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = app.home();

		AppStart.waitFor(() -> home.googleMap != null);
		TextView pickup = home.findViewById(R.id.textViewInitialSearch);
		AppStart.waitFor(() -> RideRoutes.address(30.7333, 76.7794).contentEquals(pickup.getText()));
		assertEquals(30.7333, home.googleMap.getCameraPosition().target.latitude, 1e-4);

		String screen = AppStart.texts(home.getWindow().getDecorView());
		// The region's name is also the failure message, so a missing region names itself.
		for (ServerState.Region region : app.server.state().regions) {
			assertTrue(region.regionName, screen.contains(region.regionName));
		}

		// Location is not allowed yet: the my-location button asks for it (the app's note, then
		// Android's prompt), and the grant takes the map back to the device.
		home.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.7452, 76.7921)));
		home.findViewById(R.id.initialMyLocationBtn).performClick();
		((AlertDialog) AppStart.dialogWith(android.R.id.button1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Holds the request code and permissions sent back below; until the grant the camera stays
		// where it was moved.
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
		assertEquals(30.7452, home.googleMap.getCameraPosition().target.latitude, 1e-6);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Robolectric does not answer the prompt, so the grant is set on the shadow app first and
		// the result delivered by hand, letting a permission check inside the callback find it
		// granted.
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		AppStart.waitFor(() -> Math.abs(home.googleMap.getCameraPosition().target.latitude - 30.7333) < 1e-6);

		// Opened without animation so the menu's texts can be read without waiting out a slide.
		home.drawerLayout.openDrawer(GravityCompat.START, false);
		AppStart.waitFor(() -> AppStart.texts(home.findViewById(R.id.menuLayout)).contains("Ride History"));
	}

	@Test
	public void leavingTheHomeScreenStopsFollowingTheDevice() throws Exception {
		deviceAt(30.7333, 76.7794);
		app.home();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The open screen follows the device through at least one listener, and closing every
		// screen must leave none.
		assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		AppStart.closeScreens();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}
