/*
 * Finds the road route from pickup through any stops to drop, and when asked, gets the server's
 * fare for that route. The route lookup runs on a new thread, and its result is posted to the main
 * thread through a Handler. There the distance is summed over the path points and the time is
 * reckoned from AVERAGE_SPEED; both go to onDirectionsSuccess. If callFareEstimate is set, the
 * same figures in km and minutes are then sent to the fare endpoint. A pool ride ends in
 * onPoolSuccess and any other ride in onFareEstimateSuccess. A network failure offers a retry that
 * resends only the fare request.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Gets the road route from pickup (through any stops) to drop, then, when asked, the fare the
 * server estimates for it: a min-max range, or one fare for a pool ride.
 */
public class ApiFareEstimate {

	private final String TAG = ApiFareEstimate.class.getSimpleName();
	/** Average city speed (m/s) the ride time is reckoned with: 25 km/h. */
	private static final double AVERAGE_SPEED = 25 / 3.6;

	private Activity activity;
	private Callback callback;
	/**
	 * The main looper makes every callback below run on the UI thread, even though the route is
	 * looked up on a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ApiFareEstimate(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param isPooled         1 for a pool ride (one fare), 0 for a fare range
	 * @param callFareEstimate also asks the server for the fare of the route
	 * @param pickupTime       the time of a scheduled ride, null for now
	 * @param source           tells the server which screen asks
	 */
	public void getDirectionsAndComputeFare(LatLng sourceLatLng, LatLng destLatLng, int isPooled, boolean callFareEstimate,
											Region region, PromoCoupon promoCoupon, String pickupTime, String source) {
		// An empty stops list makes the route lookup take its plain path without waypoints.
		getMultiDestDirectionsAndComputeFare(sourceLatLng, new ArrayList<LatLng>(), destLatLng, isPooled, callFareEstimate,
				region, promoCoupon, pickupTime, source);
	}

	public void getMultiDestDirectionsAndComputeFare(final LatLng sourceLatLng, final ArrayList<LatLng> stops, final LatLng destLatLng,
													 final int isPooled, final boolean callFareEstimate, final Region region,
													 final PromoCoupon promoCoupon, final String pickupTime, final String source) {
		// Each call starts its own thread and nothing cancels it, so the answers of overlapping
		// calls can arrive in either order.
		new Thread(() -> {
			final JungleApisImpl.DirectionsResult result = stops.isEmpty()
					? JungleApisImpl.INSTANCE.getDirectionsPath(sourceLatLng, destLatLng, "metric", source, false, false)
					: JungleApisImpl.INSTANCE.getDirectionsPathWithWaypoints(sourceLatLng, destLatLng, stops, source, false, false);
			handler.post(() -> {
				// A path needs at least two points to give a segment to measure, so a null result
				// or a single point counts as a failure and no fare is asked for.
				if (result == null || result.getLatLngs().size() < 2) {
					callback.onDirectionsFailure();
					return;
				}
				List<LatLng> path = result.getLatLngs();
				double distance = 0;
				// The distance adds up the straight spans between consecutive path points. It is
				// taken as metres, since the fare request divides it by 1000 for km.
				for (int i = 1; i < path.size(); i++) {
					distance += MapUtils.distance(path.get(i - 1), path.get(i));
				}
				// The time is in seconds: a 10,000 m route at about 6.944 m/s gives 1,440 s, or 24
				// minutes.
				double time = distance / AVERAGE_SPEED;
				// The drop address is read from Data.autoData as it stands, not worked out from
				// destLatLng.
				callback.onDirectionsSuccess(path, Data.autoData.getPickupAddress(sourceLatLng), Data.autoData.getDropAddress(),
						distance, time, promoCoupon);
				// The fare request starts only after the route is reported, so the route can be
				// drawn while the fare is still on its way.
				if (callFareEstimate) {
					getFareEstimate(sourceLatLng, destLatLng, stops, distance, time, isPooled, region, promoCoupon, pickupTime, source);
				}
			});
		}).start();
	}

	private void getFareEstimate(final LatLng sourceLatLng, final LatLng destLatLng, final ArrayList<LatLng> stops,
								 final double distance, final double time, final int isPooled, final Region region,
								 final PromoCoupon promoCoupon, final String pickupTime, final String source) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("start_latitude", String.valueOf(sourceLatLng.latitude));
		params.put("start_longitude", String.valueOf(sourceLatLng.longitude));
		params.put("end_latitude", String.valueOf(destLatLng.latitude));
		params.put("end_longitude", String.valueOf(destLatLng.longitude));
		// The units are converted here: 12,500 m is sent as 12.5 km, and 1,800 s as 30.0 minutes.
		params.put("ride_distance", String.valueOf(distance / 1000.0));
		params.put("ride_time", String.valueOf(time / 60.0));
		params.put("is_pooled", String.valueOf(isPooled));
		// Only the number of stops is sent, not their coordinates.
		params.put("stops", String.valueOf(stops.size()));
		params.put("source", source);
		if (region != null) {
			params.put("region_id", String.valueOf(region.getRegionId()));
			params.put("vehicle_type", String.valueOf(region.getVehicleType()));
			params.put("ride_type", String.valueOf(region.getRideType()));
		}
		// A CouponInfo is sent as coupon_to_apply and any other PromoCoupon as promo_to_apply. A
		// null coupon, or one whose id is 0 or less, adds neither key.
		if (promoCoupon != null && promoCoupon.getId() > 0) {
			params.put(promoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getId()));
		}
		if (pickupTime != null) {
			params.put("pickup_time", pickupTime);
		}
		RestClient.getApiService().getFareEstimate(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "getFareEstimate response = " + responseStr);
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// Unlike the other requests in this package, this one shows no loading dialog,
					// so none is dismissed here.
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// If the answer leaves out the currency, INR is used, and a missing
							// toll charge counts as 0.
							String currency = jObj.optString("currency", "INR");
							double tollCharge = jObj.optDouble("toll_charge", 0);
							if (isPooled == 1) {
								// A pool answer must contain fare; without it getDouble throws,
								// and the catch below reports onFareEstimateFailure.
								callback.onPoolSuccess(currency, jObj.getDouble("fare"), distance / 1000.0, "km", time / 60.0,
										"min", jObj.optInt("selected_fare_index", 0), jObj.optDouble("promo_base_fare", 0),
										jObj.optString("peak_fare_text", ""), tollCharge);
							} else {
								// min_fare and max_fare are passed on as the server's strings and
								// are required in the same way.
								callback.onFareEstimateSuccess(currency, jObj.getString("min_fare"), jObj.getString("max_fare"),
										jObj.optDouble("convenience_charge", 0), tollCharge);
							}
						} else {
							DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
							callback.onFareEstimateFailure();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFareEstimateFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "getFareEstimate error = " + error);
				DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST, new Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View view) {
						// A retry resends the fare request with the stored distance and time and
						// does not look up the route again. Each new failure shows another dialog.
						callback.onRetry();
						getFareEstimate(sourceLatLng, destLatLng, stops, distance, time, isPooled, region, promoCoupon, pickupTime, source);
					}

					@Override
					public void negativeClick(View view) {
						callback.onNoRetry();
					}
				});
			}
		});
	}

	/**
	 * onPoolSuccess gets its distance in km and its time in minutes, with the unit strings km and
	 * min passed next to them.
	 */
	public interface Callback {
		void onDirectionsSuccess(List<LatLng> latLngPath, String startPointAddress, String endPointAddress,
								 double totalDistance, double totalTime, PromoCoupon promoCoupon);

		void onDirectionsFailure();

		void onFareEstimateSuccess(String currencyCode, String minFare, String maxFare, double convenienceCharge, double tollCharge);

		void onPoolSuccess(String currencyCode, double fare, double distance, String distanceUnit, double time, String timeUnit,
						   int selectedFareIndex, double promoBaseFare, String peakFare, double tollCharge);

		void onFareEstimateFailure();

		void onRetry();

		void onNoRetry();
	}
}
