/*
 * Fetches the user's saved places and writes them into Data.userData, replacing the list in place.
 * If Data.userData is null, the call returns at once and no callback runs. Every answer that
 * reaches the server callback calls onFinish last, whatever the outcome. A complete answer parses
 * the places and calls onSuccess, and any other flag or an unreadable answer calls onError. A
 * network failure calls onError and onFinish, then shows a retry dialog only when showLoader is
 * set. parseSavedAddresses is also used by ApiAddHomeWorkAddress after a place is saved.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fetches the user's saved places (home, work and others) into Data.userData.
 */
public class ApiFetchUserAddress {

	private final String TAG = ApiFetchUserAddress.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiFetchUserAddress(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void fetch(final boolean showLoader) {
		// With no user data, even onFinish is skipped, so a caller waiting on it will not hear
		// back.
		if (Data.userData == null) {
			return;
		}
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		RestClient.getApiService().fetchUserAddress(params, new retrofit.Callback<FetchUserAddressResponse>() {
			@Override
			public void success(FetchUserAddressResponse fetchUserAddressResponse, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "fetchUserAddress response = " + responseStr);
				// The dismiss runs even when no loader was shown.
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							parseSavedAddresses(jObj);
							callback.onSuccess();
						} else {
							callback.onError();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError();
				}
				// onFinish comes after onSuccess or onError, and also runs when the shared error
				// handler has dealt with the answer.
				callback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "fetchUserAddress error = " + error);
				DialogPopup.dismissLoadingDialog();
				callback.onError();
				callback.onFinish();
				// A silent fetch fails without a dialog, and the caller learns of it only through
				// onError and onFinish.
				if (showLoader) {
					DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST,
							new Utils.AlertCallBackWithButtonsInterface() {
								@Override
								public void positiveClick(View view) {
									callback.onRetry(view);
								}

								@Override
								public void negativeClick(View view) {
									callback.onCancel(view);
								}
							});
				}
			}
		});
	}

	/** Replaces the saved places of Data.userData with those of the answer. */
	static void parseSavedAddresses(JSONObject jObj) {
		// If the answer has no user_saved_addresses array, toString is called on null and throws.
		// The callers' try blocks turn that into onError or onFailure.
		ArrayList<SearchResult> searchResults = new Gson().fromJson(jObj.optJSONArray("user_saved_addresses").toString(),
				new TypeToken<ArrayList<SearchResult>>() {}.getType());
		// The list is cleared and refilled rather than replaced, so any view that holds this same
		// list sees the new places.
		Data.userData.getSearchResults().clear();
		Data.userData.getSearchResults().addAll(searchResults);
	}

	public interface Callback {
		void onSuccess();

		void onError();

		void onRetry(View view);

		void onCancel(View view);

		void onFinish();
	}
}
