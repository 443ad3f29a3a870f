/*
 * Keeps the map's pokestop markers in step with the map's centre. checkPokestopData does one of
 * three things: it clears the markers when the feature is off, keeps them when the centre is near
 * the last fetch in the same city, or records the new centre and city and asks the server. The
 * reply's raw JSON "data" array then replaces all markers. A failed request forgets the last
 * centre, so the next call fetches again.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;

import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindPokestopResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Shows the pokestops near the map's centre, for users the server has them enabled for
 * (show_pokestops): they are fetched again when the city changes or the centre moves far.
 */
public class PokestopHelper {

	/**
	 * Measured in whatever units MapUtils.distance returns; a centre moved less than this from the
	 * last fetch keeps the current markers.
	 */
	private static final double REFETCH_DISTANCE = 1000;

	private final Activity activity;
	private final GoogleMap googleMap;
	private final ASSL assl;
	/**
	 * Only removeMarkers empties this list, and an empty list forces a new fetch.
	 */
	private final ArrayList<Marker> markers = new ArrayList<>();
	/**
	 * Set when a request is sent, not when it succeeds.
	 */
	private LatLng lastFetchLatLng;
	private String lastCity;

	public PokestopHelper(Activity activity, GoogleMap googleMap, ASSL assl) {
		this.activity = activity;
		this.googleMap = googleMap;
		this.assl = assl;
	}

	public void checkPokestopData(LatLng latLng, String city) {
		// Any value other than 1, or no logged-in user, hides stops already shown.
		if (Data.userData == null || Data.userData.getShowPokestops() != 1) {
			removeMarkers();
			return;
		}
		// All three conditions must hold to skip. For example, 400 units from the last fetch, the
		// same city and markers on the map skips the fetch, while 1500 away, a new city or no
		// markers fetches. A null city never counts as a change.
		if (lastFetchLatLng != null && MapUtils.distance(lastFetchLatLng, latLng) < REFETCH_DISTANCE
				&& (city == null || city.equals(lastCity)) && !markers.isEmpty()) {
			return;
		}
		lastFetchLatLng = latLng;
		lastCity = city;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		if (city != null) {
			params.put("city", city);
		}
		RestClient.getApiService().catchEmAll(params, new Callback<FindPokestopResponse>() {
			@Override
			public void success(FindPokestopResponse findPokestopResponse, Response response) {
				try {
					// The typed response is not used; the body bytes are parsed again as JSON.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					JSONArray data = jObj.optJSONArray("data");
					// Old markers are removed only when a reply arrives, so the map is not cleared
					// while waiting. A reply without data leaves no markers, so the next call
					// fetches again.
					removeMarkers();
					// A stop without latitude or longitude throws and ends the loop; stops added
					// before it stay on the map.
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject stop = data.getJSONObject(i);
						markers.add(googleMap.addMarker(new MarkerOptions()
								.position(new LatLng(stop.getDouble("latitude"), stop.getDouble("longitude")))
								.title(stop.optString("name"))
								.snippet("pokestop")
								.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator
										.createCustomMarkerBitmap(activity, R.drawable.ic_pokestop_marker, 24f, 24f)))));
					}
				} catch (Exception e) {
					Log.e("PokestopHelper", "parse " + e);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Clearing the centre makes the next call fetch regardless of distance.
				lastFetchLatLng = null;
			}
		});
	}

	/**
	 * Also called when the feature is off; with no markers it only clears the empty list.
	 */
	public void removeMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}
}
