/*
 * Asks the server for the drivers, regions, fares and service types at a pickup, copies the answer
 * into Data.autoData and reports to the screen through Callback. findADriver builds the request
 * from the pickup, the optional drop, the search flags and the selected region. A successful
 * answer is stored in two maps keyed by the pickup rounded to four decimals: one holds the answer,
 * the other the drop-and-options string it was asked with. A later call with the same key and
 * string replays the stored answer and sends no request. onResponse writes Data.autoData for both
 * fresh and replayed answers, and each findADriver call starts with onPreExecute and ends with
 * onFinish.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Finds the drivers and ride options (regions, fares) at the pickup and puts them in
 * Data.autoData. Answers are kept per pickup, so a pickup already searched with the same options
 * is not asked again.
 */
public class ApiFindADriver {

	private final String TAG = ApiFindADriver.class.getSimpleName();
	/** A pickup moved less than this (meters) from the last searched one needs no new search. */
	private static final double MIN_PICKUP_MOVE = 50;

	/**
	 * Used to show the loading dialog and the server's alert popups.
	 */
	private Activity activity;
	/**
	 * Kept across calls: a findADriver call with a null region reuses the last one in the request
	 * and in the cache string.
	 */
	private Region regionSelected;
	private Callback callback;
	/**
	 * Written by findADriver and setPickupLatLng. onResponse reads it when the answer arrives, not
	 * when the request was sent, so a setPickupLatLng call in between changes which point is
	 * recorded as lastRefreshLatLng. shouldFindDrivers measures from it.
	 */
	private LatLng pickupLatLng;
	private HashMap<String, String> params;
	/**
	 * Replaced only when a search carries ride_distance; a search without it leaves the earlier
	 * distance and time here.
	 */
	private HashMap<String, String> rideEstimateParams;
	/**
	 * One answer per rounded pickup string. Entries are only added or overwritten here, never
	 * removed, so the map grows with each distinct pickup searched.
	 */
	private final HashMap<String, FindADriverResponse> cachedResults = new HashMap<>();
	/**
	 * Same keys as cachedResults. A replay needs both the key and an equal query string, so a
	 * changed drop, flag, mode, offer or region forces a new request.
	 */
	private final HashMap<String, String> cachedQueries = new HashMap<>();

	public ApiFindADriver(Activity activity, Region regionSelected, Callback callback) {
		this.activity = activity;
		this.regionSelected = regionSelected;
		this.callback = callback;
	}

	public void findADriver(String accessToken, final LatLng pickupLatLng, LatLng dropLatLng, int searchFlag, int searchMode,
							Region selectedRegion, final boolean refreshMap, final boolean showLoading, boolean forceRefresh,
							HashMap<String, String> extraParams, boolean hasRideOffer) {
		// Null keeps the region from an earlier call instead of clearing it.
		if (selectedRegion != null) {
			regionSelected = selectedRegion;
		}
		this.pickupLatLng = pickupLatLng;
		// The caller's map itself becomes params; it is not copied.
		params = extraParams != null ? extraParams : new HashMap<String, String>();
		// ride_time is copied even when it is absent, in which case its value is null.
		if (params.containsKey("ride_distance")) {
			rideEstimateParams = new HashMap<>();
			rideEstimateParams.put("ride_distance", params.get("ride_distance"));
			rideEstimateParams.put("ride_time", params.get("ride_time"));
		}
		// Runs before the cache check, so a replay also gets onPreExecute.
		callback.onPreExecute();

		final String key = key(pickupLatLng);
		// Example: pickup 30.712345,76.801234 gives key "30.7123,76.8012". With no drop, flag 1,
		// mode 0, no offer and region 7 with vehicle type 1 and ride type 0, the query is
		// "|1|0|false|7|1|0"; with no region it stops after "false".
		final String query = (dropLatLng == null ? "" : key(dropLatLng)) + "|" + searchFlag + "|" + searchMode + "|" + hasRideOffer
				+ (regionSelected == null ? "" : "|" + regionSelected.getRegionId() + "|" + regionSelected.getVehicleType()
				+ "|" + regionSelected.getRideType());
		// Any extraParams map, even an empty one, skips the replay. The answer is still stored on
		// success, so it can later be replayed for a call without extra parameters.
		if (!forceRefresh && extraParams == null && cachedResults.containsKey(key) && query.equals(cachedQueries.get(key))) {
			onResponse(cachedResults.get(key), refreshMap, showLoading);
			callback.onFinish();
			return;
		}

		// A copy, so the fixed request keys below never end up in params or in the caller's map.
		HashMap<String, String> requestParams = new HashMap<>(params);
		requestParams.put("access_token", accessToken);
		requestParams.put("latitude", String.valueOf(pickupLatLng.latitude));
		requestParams.put("longitude", String.valueOf(pickupLatLng.longitude));
		if (dropLatLng != null) {
			requestParams.put("op_drop_latitude", String.valueOf(dropLatLng.latitude));
			requestParams.put("op_drop_longitude", String.valueOf(dropLatLng.longitude));
		}
		requestParams.put("search_flag", String.valueOf(searchFlag));
		requestParams.put("search_mode", String.valueOf(searchMode));
		if (regionSelected != null) {
			requestParams.put("region_id", String.valueOf(regionSelected.getRegionId()));
			requestParams.put("vehicle_type", String.valueOf(regionSelected.getVehicleType()));
			requestParams.put("ride_type", String.valueOf(regionSelected.getRideType()));
		}
		requestParams.put("has_ride_offer", hasRideOffer ? "1" : "0");

		// The dialog is shown only on request, but both network callbacks dismiss it
		// unconditionally.
		if (showLoading) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		RestClient.getApiService().findADriver(requestParams, new retrofit.Callback<FindADriverResponse>() {
			@Override
			public void success(FindADriverResponse findADriverResponse, Response response) {
				// The raw body is parsed again as JSON for the common error check and the flag.
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "findADriver response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// When the common handler takes the answer, nothing is cached and onResponse
					// is not called, but onFinish below still runs.
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// Only ACTION_COMPLETE answers are cached; an answer with another flag
							// shows the server message and changes nothing.
							cachedResults.put(key, findADriverResponse);
							cachedQueries.put(key, query);
							onResponse(findADriverResponse, refreshMap, showLoading);
						} else {
							DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
						}
					}
				} catch (Exception e) {
					// Any exception, including one thrown inside onResponse or a callback, is only
					// printed; onFinish still follows.
					e.printStackTrace();
				}
				callback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "findADriver error = " + error);
				DialogPopup.dismissLoadingDialog();
				callback.onFinish();
			}
		});
	}

	/**
	 * proceed receives the caller's showLoading flag, so onProceed fires only for searches that
	 * showed the loader.
	 */
	private void onResponse(FindADriverResponse findADriverResponse, boolean refreshMap, boolean proceed) {
		// Computed before setFareFactor overwrites the old factor. The first answer, when no
		// regions are known yet, never counts as a change. Example: three regions, old factor 1.0,
		// new factor 1.5 gives true and onFaresUpdated is called.
		boolean faresChanged = Data.autoData.getRegions().size() > 0
				&& Data.autoData.getFareFactor() != findADriverResponse.getFareFactor();
		Data.autoData.setDriverInfos(findADriverResponse.getDriverInfos());
		Data.autoData.setRegions(findADriverResponse.getRegions());
		Data.autoData.setRequestLevels(findADriverResponse.getRequestLevels());
		Data.autoData.setNearbyPickupRegions(findADriverResponse.getNearbyPickupRegions());
		Data.autoData.setServiceTypes(findADriverResponse.getServiceTypes());
		Data.autoData.setFareFactor(findADriverResponse.getFareFactor());
		Data.autoData.setLastRefreshLatLng(pickupLatLng);
		if (findADriverResponse.getMenuInfo() != null) {
			callback.onMenuInfoUpdated(findADriverResponse.getMenuInfo());
		}
		// Callback order: menu info when present, drivers fetched, no drivers when the new list is
		// empty, fares updated, panel refresh, then proceed.
		callback.onDriversFetched();
		if (Data.autoData.getDriverInfos().isEmpty()) {
			callback.onNoDriversFound();
		}
		if (faresChanged) {
			callback.onFaresUpdated(refreshMap);
		}
		callback.onRefreshPanel();
		if (proceed) {
			callback.onProceed(refreshMap, false);
		}
	}

	/**
	 * Four decimals join points within about 11 m of latitude into one key. Locale.US keeps the
	 * decimal point a dot on devices whose locale uses a comma.
	 */
	private static String key(LatLng latLng) {
		return String.format(Locale.US, "%.4f,%.4f", latLng.latitude, latLng.longitude);
	}

	/** The pickup the search was last made for (or moved to, e.g. a special pickup point). */
	public void setPickupLatLng(LatLng pickupLatLng) {
		this.pickupLatLng = pickupLatLng;
	}

	/** Whether the pickup has moved far enough from the last searched one to search again. */
	public boolean shouldFindDrivers(LatLng latLng) {
		// A null on either side always asks for a new search; otherwise the distance must exceed
		// MIN_PICKUP_MOVE.
		return pickupLatLng == null || latLng == null || MapUtils.distance(pickupLatLng, latLng) > MIN_PICKUP_MOVE;
	}

	/** Whether nothing is known yet of the drivers at this pickup. */
	public boolean findADriverNeeded(LatLng latLng) {
		// True when nothing is cached for the rounded point, whatever the drop or options were.
		return !hasCachedResponse(latLng);
	}

	public boolean hasCachedResponse(LatLng latLng) {
		return latLng != null && cachedResults.containsKey(key(latLng));
	}

	/** The extra parameters (ride distance and time, coupon) of the last search. */
	public HashMap<String, String> getParams() {
		return params;
	}

	/** The ride distance and time of the last search that had them, else null. */
	public HashMap<String, String> getRideEstimateParams() {
		return rideEstimateParams;
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller change the cache.
	 */
	public HashMap<String, FindADriverResponse> getCachedResults() {
		return cachedResults;
	}

	public interface Callback {
		void onPreExecute();

		void onDriversFetched();

		void onNoDriversFound();

		void onFaresUpdated(boolean isMapMovedOrResumed);

		void onProceed(boolean isMapMovedOrResumed, boolean isTransparentDialog);

		void onRefreshPanel();

		void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfoList);

		void onFinish();
	}
}
