/*
 * Loads a restaurant's menu from the delivery API and hands it to FreshActivity. fetchMenu shows a
 * loading dialog, builds the request parameters and calls fetchVendorMenu. On success the
 * activity's vendor, cart and menu are updated in that order, then the menu screen opens and
 * Callback.onSuccess runs. On a failure an error dialog lets the user retry or give up through the
 * callback.
 */
package com.mimevo.commoncalls;

import android.view.View;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.datastructure.VendorDirectSearch;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;

import org.json.JSONArray;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches a restaurant's menu and opens it: the restaurant becomes the selected vendor, the cart's
 * choices are put back on the dishes, and the vendor menu screen is shown.
 */
public class ApiFetchRestaurantMenu {

	private final String TAG = ApiFetchRestaurantMenu.class.getSimpleName();
	private FreshActivity activity;
	private Callback callback;

	public ApiFetchRestaurantMenu(FreshActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Only restaurantId and fromFabClick reach onRetry, so a caller repeating the request must
	 * supply the other arguments again itself.
	 */
	public void fetchMenu(final int restaurantId, double latitude, double longitude, final boolean fromFabClick,
						  JSONArray categoryIds, LatLng selectedLatLng, int anywhereRestId, String anywhereStoreName,
						  final VendorDirectSearch directSearch) {
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		// Without a logged-in user the access token is sent as an empty string rather than left
		// out.
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		params.put("restaurant_id", String.valueOf(restaurantId));
		// A selected location takes precedence over the given latitude and longitude.
		LatLng latLng = selectedLatLng != null ? selectedLatLng : new LatLng(latitude, longitude);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		if (categoryIds != null) {
			params.put("category_ids", categoryIds.toString());
		}
		// The anywhere pair is sent only for a positive id.
		if (anywhereRestId > 0) {
			params.put("anywhere_restaurant_id", String.valueOf(anywhereRestId));
			params.put("anywhere_store_name", anywhereStoreName);
		}
		DeliveryRestClient.getApiService().fetchVendorMenu(params, new retrofit.Callback<VendorMenuResponse>() {
			@Override
			public void success(VendorMenuResponse menuResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// A null flag or any flag other than ACTION_COMPLETE shows the server's
					// message instead of opening the menu.
					if (menuResponse.getFlag() != null && menuResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						activity.setCurrentVendor(menuResponse.getVendorDetails(), menuResponse.getCurrencyCode(),
								menuResponse.getCurrencySymbol());
						// The cart's choices are put back onto this menu's items after the vendor
						// is set and before the menu is applied and the screen opened.
						activity.getActiveMenusCart().restoreInto(menuResponse.getVendorDetails(), menuResponse.getAllItems());
						activity.applyVendorMenu(menuResponse);
						activity.setVendorDirectSearch(directSearch);
						activity.getTransactionUtils().openVendorMenuFragment(activity, activity.getFragmentContainer());
						callback.onSuccess();
					} else {
						DialogPopup.alertPopup(activity, "", menuResponse.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "fetchVendorMenu error = " + error);
				DialogPopup.dismissLoadingDialog();
				// Every failure, whatever its cause, is shown as CONNECTION_LOST with retry and
				// cancel buttons.
				DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST,
						new Utils.AlertCallBackWithButtonsInterface() {
							@Override
							public void positiveClick(View view) {
								callback.onRetry(view, restaurantId, fromFabClick);
							}

							@Override
							public void negativeClick(View view) {
								callback.onNoRetry(view);
							}
						});
			}
		});
	}

	public interface Callback {
		void onSuccess();

		void onRetry(View view, int storeId, boolean fromFabClick);

		void onNoRetry(View view);
	}
}
