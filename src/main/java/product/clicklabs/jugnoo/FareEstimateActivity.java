/*
 * Decodes the region, the chosen offer and both end points from the extras and shows the two
 * addresses. It then asks ApiFareEstimate for the route and fare and writes whichever callback
 * arrives into the one fare text view. Ride now sends the drop back as SearchResult JSON under
 * search_result with RESULT_OK, and it does not wait for the fare to arrive.
 */
package product.clicklabs.jugnoo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The fare of a ride from the pickup to the drop in the extras, for the region and offer chosen.
 * "Ride now" goes back to the home screen with the drop as the ride's destination.
 */
public class FareEstimateActivity extends BaseFragmentActivity {

	private TextView textViewFare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare_estimate);
		Intent intent = getIntent();
		Gson gson = new Gson();
		Region region = gson.fromJson(intent.getStringExtra("region"), Region.class);
		// is_coupon picks the class Gson builds: true gives CouponInfo, and false or absent gives
		// PromotionInfo; both are held as a PromoCoupon.
		PromoCoupon coupon = gson.fromJson(intent.getStringExtra("coupon_selected"),
				intent.getBooleanExtra("is_coupon", false) ? CouponInfo.class : PromotionInfo.class);
		// A missing coordinate defaults to 0, so a pickup or drop without extras becomes the point
		// 0,0.
		LatLng pickup = new LatLng(intent.getDoubleExtra("pickup_latitude", 0), intent.getDoubleExtra("pickup_longitude", 0));
		final LatLng drop = new LatLng(intent.getDoubleExtra("drop_latitude", 0), intent.getDoubleExtra("drop_longitude", 0));
		final String dropAddress = intent.getStringExtra("drop_location_address");
		((TextView) findViewById(R.id.textViewPickup)).setText(intent.getStringExtra("pickup_location_address"));
		((TextView) findViewById(R.id.textViewDrop)).setText(dropAddress);
		textViewFare = (TextView) findViewById(R.id.textViewFare);

		findViewById(R.id.buttonRideNow).setOnClickListener(v -> {
			Intent data = new Intent();
			// Only the drop address and coordinates are filled in; the other text arguments are
			// passed empty.
			data.putExtra("search_result", gson.toJson(new SearchResult("", dropAddress, "", drop.latitude, drop.longitude), SearchResult.class));
			setResult(RESULT_OK, data);
			finish();
		});

		new ApiFareEstimate(this, new ApiFareEstimate.Callback() {
			@Override
			public void onPoolSuccess(String currencyCode, double dropEta, double distance, String distanceUnit, double time,
									  String timeUnit, int selectedFareIndex, double promoBaseFare, String peakFare, double tollCharge) {
				// the pool fare comes in the second place, as the home screen reads it
				textViewFare.setText(Utils.formatCurrencyAmount(currencyCode, dropEta));
			}

			@Override
			public void onFareEstimateSuccess(String currencyCode, String minFare, String maxFare, double convenienceCharge, double tollCharge) {
				// A range is shown only when the two bounds differ: 120 and 150 show as "120 -
				// 150", while 120 and 120 show as "120".
				textViewFare.setText(minFare.equals(maxFare) ? minFare : minFare + " - " + maxFare);
			}

			@Override
			public void onFareEstimateFailure() {
				// A failure of the fare or of the route leaves a dash in place of the fare.
				textViewFare.setText("-");
			}

			// The route itself is not drawn on this screen, so a directions result changes nothing
			// here.
			@Override
			public void onDirectionsSuccess(List<LatLng> latLngPath, String startPointAddress, String endPointAddress,
											double totalDistance, double totalTime, PromoCoupon promoCoupon) {
			}

			@Override
			public void onDirectionsFailure() {
				textViewFare.setText("-");
			}

			// Retry and no-retry do nothing, so after a failure the dash stays until the screen is
			// opened again.
			@Override
			public void onRetry() {
			}

			@Override
			public void onNoRetry() {
			}
		}).getDirectionsAndComputeFare(pickup, drop, 0, true, region, coupon, null, "c_fe_screen");
	}
}
