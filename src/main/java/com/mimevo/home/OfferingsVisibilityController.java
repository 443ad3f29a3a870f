/*
 * Posts the delivery location with the user's access token and hands the server's offering data to
 * the activity. The activity then sets the FAB and the menu from it. The last location is stored
 * only after an accepted answer. So a failed or rejected request, or one that lands while the
 * activity is finishing, lets the same location be asked again.
 */
package com.mimevo.home;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.retrofit.OfferingsVisibilityResponse;
import product.clicklabs.jugnoo.retrofit.RestClient;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server which services (offerings) the delivery location has, and shows only those on
 * the FAB and in the menu (FreshActivity.updateFabVisibility). A location already asked for is not asked again.
 */
public class OfferingsVisibilityController {

	private final FreshActivity activity;
	private LatLng lastLatLng;

	public OfferingsVisibilityController(FreshActivity activity, LatLng latLng, FABViewTest fabView, MenuBar menuBar) {
		this.activity = activity;
	}

	public void update(final LatLng latLng) {
		// Nothing is sent without a location or a logged-in user. Nothing is sent for the same
		// location as the last accepted answer either; LatLng equality compares the exact
		// coordinates.
		if (latLng == null || Data.userData == null || latLng.equals(lastLatLng)) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		RestClient.getApiService().fetchOfferingAvailability(params, new retrofit.Callback<OfferingsVisibilityResponse>() {
			@Override
			public void success(OfferingsVisibilityResponse response, Response r) {
				// An answer is used only when its flag is ACTION_COMPLETE, it carries data, and
				// the activity is not finishing.
				if (response.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() && response.getData() != null
						&& !activity.isFinishing()) {
					lastLatLng = latLng;
					activity.updateFabVisibility(response.getData());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network or parse failure is only logged. lastLatLng stays as it was, so the
				// next update for this location tries again.
				error.printStackTrace();
			}
		});
	}
}
