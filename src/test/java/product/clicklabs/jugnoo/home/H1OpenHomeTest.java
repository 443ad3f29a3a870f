package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import com.catride.customer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.AppStart;
import stubserver.RideRoutes;
import stubserver.ServerState;

/** H1: the home screen opens with the map, the pickup at the device location, the regions and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class H1OpenHomeTest {

	@Rule public AppStart app = new AppStart();

	/** Puts the device at a place, as its GPS would report it. */
	static void deviceAt(double lat, double lng) {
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
	public void h1_openHomeScreen() throws Exception {
		deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();

		AppStart.waitFor(() -> home.googleMap != null);
		TextView pickup = home.findViewById(R.id.textViewInitialSearch);
		AppStart.waitFor(() -> RideRoutes.address(30.7333, 76.7794).contentEquals(pickup.getText()));
		assertEquals(30.7333, home.googleMap.getCameraPosition().target.latitude, 1e-4);

		String screen = AppStart.texts(home.getWindow().getDecorView());
		for (ServerState.Region region : app.server.state().regions) {
			assertTrue(region.regionName, screen.contains(region.regionName));
		}

		home.drawerLayout.openDrawer(GravityCompat.START, false);
		AppStart.waitFor(() -> AppStart.texts(home.findViewById(R.id.menuLayout)).contains("Ride History"));
	}
}
