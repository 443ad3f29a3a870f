/*
 * Sends one saved place to the server to be added, edited or deleted, with a loading dialog shown
 * until the answer comes. When the answer is complete, the saved-place list in Data.userData is
 * rebuilt through ApiFetchUserAddress.parseSavedAddresses. The entry whose id matches the returned
 * address_id then goes to onAddressSaved, and any other flag shows the server message and calls
 * onFailure. A network failure calls onFailure and then shows a retry dialog whose buttons only
 * forward to onRetry or onNoRetry, so the caller must resend.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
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
 * Adds, edits or deletes a saved place (home, work or another label) and refreshes the saved
 * places from the answer.
 */
public class ApiAddHomeWorkAddress {

	private final String TAG = ApiAddHomeWorkAddress.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiAddHomeWorkAddress(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param selected whether the place is the one in use (deleting it opens the screen again at
	 *                 the user's location)
	 * @param addId    the id of the place to edit or delete, 0 for a new place
	 * @param position the place's position in the list, sent back by the server
	 */
	public void saveAddress(final SearchResult searchResult, final boolean selected, final int addId,
							final boolean delete, final int position) {
		// The dialog is dismissed in both success and failure before any callback runs.
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		// Data.userData must be set before this call, since its token is read without a null
		// check.
		params.put("access_token", Data.userData.accessToken);
		params.put("address", searchResult.getAddress());
		params.put("latitude", String.valueOf(searchResult.getLatitude()));
		params.put("longitude", String.valueOf(searchResult.getLongitude()));
		params.put("type", searchResult.getName());
		// A place without a place id is sent as an empty string, not left out.
		params.put("place_id", searchResult.getPlaceId() == null ? "" : searchResult.getPlaceId());
		params.put("address_id", String.valueOf(addId));
		// Deletion travels as a flag on the same request, so a delete still sends the full
		// address, coordinates and name.
		params.put("delete_flag", delete ? "1" : "0");
		params.put("position", String.valueOf(position));

		RestClient.getApiService().addHomeAndWorkAddress(params, new retrofit.Callback<FetchUserAddressResponse>() {
			@Override
			public void success(FetchUserAddressResponse fetchUserAddressResponse, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "addHomeAndWorkAddress response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// When the shared handler deals with the answer, no callback of this class
					// runs, so a caller waiting for onAddressSaved or onFailure gets neither.
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// The list is rebuilt before the search below, so the loop looks at
							// the server's fresh entries and not the old ones.
							ApiFetchUserAddress.parseSavedAddresses(jObj);
							// If no entry matches, the place the caller passed in is returned
							// unchanged. A missing address_id reads as -1, which matches no saved
							// id unless one really is -1.
							SearchResult saved = searchResult;
							// Entries with a null id are skipped. If several entries share the id,
							// the last one wins.
							for (SearchResult result : Data.userData.getSearchResults()) {
								if (result.getId() != null && result.getId() == jObj.optInt("address_id", -1)) {
									saved = result;
								}
							}
							// openMyLocation is true only for a delete of the selected place:
							// delete=true and selected=true give true, and any other pair gives
							// false.
							callback.onAddressSaved(saved, jObj.optString("city", ""), delete && selected,
									jObj.optString("default_address", ""));
						} else {
							DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
							callback.onFailure();
						}
					}
				} catch (Exception e) {
					// A malformed answer or a missing flag ends here, with onFailure and no
					// dialog.
					e.printStackTrace();
					callback.onFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "addHomeAndWorkAddress error = " + error);
				DialogPopup.dismissLoadingDialog();
				// onFailure runs before the retry dialog appears, so the caller sees the failure
				// even if the user then picks retry.
				callback.onFailure();
				DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST,
						new Utils.AlertCallBackWithButtonsInterface() {
							@Override
							public void positiveClick(View view) {
								callback.onRetry(view);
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
		void onAddressSaved(SearchResult searchResult, String latCity, boolean openMyLocation, String defAddress);

		void onFailure();

		void onNoRetry(View view);

		void onRetry(View view);
	}
}
