package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import stubserver.RideRoutes;

/** Moving the map sets the pickup to the place under the pin; the my-location button brings it back. */
@RunWith(RobolectricTestRunner.class)
public class MovePickupTest {

	@Rule public AppStart app = new AppStart();

	@Test
	public void setPickupByMovingTheMap() throws Exception {
		OpenHomeTest.deviceAt(30.7333, 76.7794);
		HomeActivity home = app.home();
		ReturnHomeTest.closeDropSearch(home);
		TextView pickup = home.findViewById(R.id.textViewInitialSearchNew); // the search bar once the ride options are in

		// The user flicks the map: a touch, a release, and the map glides to rest at another place.
		View map = home.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 160, 40, 0));
		home.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.7452, 76.7921)));
		AppStart.waitFor(() -> RideRoutes.address(30.7452, 76.7921).contentEquals(pickup.getText()));
		assertEquals(30.7452, Data.autoData.getPickupLatLng().latitude, 1e-6);
		// The drivers around the new pickup come in; no ride was asked for, so no "all drivers busy" comes up.
		AppStart.waitFor(() -> new LatLng(30.7452, 76.7921).equals(Data.autoData.getLastRefreshLatLng()));
		ShadowLooper.idleMainLooper();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.sorry_all_drivers_busy)));
		}

		// The my-location button brings the map back to the device.
		home.findViewById(R.id.initialMyLocationBtn).performClick();
		AppStart.waitFor(() -> Math.abs(home.googleMap.getCameraPosition().target.latitude - 30.7333) < 1e-6);
	}
}
