package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import stubserver.LoginRoutes;
import stubserver.RideFlowRoutes;
import stubserver.ServerState;

/** The rider offers a fare, the drivers bid on it, the rider declines one bid, raises the offer and takes another. */
@RunWith(RobolectricTestRunner.class)
public class ReverseBidTest {

	@Rule public AppStart app = new AppStart();

	private ServerState.Ride ride() {
		return app.server.state().rides.isEmpty() ? null : app.server.state().rides.values().iterator().next();
	}

	/** The bids listed on the screen, once there are this many. */
	private RecyclerView bidsShown(HomeActivity home, int count) throws Exception {
		RecyclerView bids = home.findViewById(R.id.rvBidsIncoming);
		AppStart.waitFor(() -> {
			RideFlowTest.comeBack(home);
			bids.measure(0, 0);
			bids.layout(0, 0, 1000, 2000);
			return bids.getChildCount() == count;
		});
		return bids;
	}

	@Test
	public void reverseBid() throws Exception {
		// In the old city the first ride option takes the fare the rider offers.
		ServerState.Place oldCity = app.server.state().place("Old City");
		OpenHomeTest.deviceAt(oldCity.latitude, oldCity.longitude);
		HomeActivity home = app.home();
		AppStart.waitFor(() -> home.bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// In bid mode the drop search does not open by itself: the rider taps the drop bar.
		home.findViewById(R.id.relativeLayoutDestSearchBar).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RideFlowTest.pickPlace(home.findViewById(android.R.id.content), "City Mall");
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.autoData.getDropLatLng() != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((EditText) home.findViewById(R.id.editTextBidValue)).setText("150");
		home.findViewById(R.id.buttonConfirmRequest).performClick();
		AppStart.waitFor(() -> HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING && ride() != null);

		// Two drivers bid on the offered fare; the rider declines the first and takes the second.
		RideFlowRoutes.driverActs(app.server.state(), ride());
		RideFlowRoutes.driverActs(app.server.state(), ride());
		RecyclerView bids = bidsShown(home, 2);
		bids.getChildAt(0).findViewById(R.id.bAction).performClick();
		bids = bidsShown(home, 1);
		// Only bids on the offered fare come, none below it.
		assertTrue(Data.autoData.getBidInfos().get(0).getBidValue() >= 150);
		// The rider raises the offer by the server's step: the driver's bid rises by as much.
		int bidId = Data.autoData.getBidInfos().get(0).getEngagementId();
		double bid = Data.autoData.getBidInfos().get(0).getBidValue();
		double step = Double.parseDouble((String) LoginRoutes.SETTINGS.get("customer_bid_increment"));
		home.findViewById(R.id.tvRaiseFarePlus).performClick();
		assertTrue(home.findViewById(R.id.bRaiseOfferFare).isEnabled() && home.findViewById(R.id.bRaiseOfferFare).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.bRaiseOfferFare).performClick();
		// (Other drivers' bids may come in meanwhile, after this one.)
		RecyclerView raised = bids;
		AppStart.waitFor(() -> {
			RideFlowTest.comeBack(home);
			raised.measure(0, 0);
			raised.layout(0, 0, 1000, 2000);
			return raised.getChildCount() > 0 && Data.autoData.getBidInfos().get(0).getEngagementId() == bidId
					&& Data.autoData.getBidInfos().get(0).getBidValue() == bid + step;
		});
		raised.getChildAt(0).performClick();
		AppStart.waitFor(() -> ride().status == ServerState.Ride.ACCEPTED && HomeActivity.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL);
		TextView driverName = home.findViewById(R.id.textViewInRideDriverName);
		AppStart.waitFor(() -> ride().driver.name.equals(driverName.getText().toString()));
	}
}
