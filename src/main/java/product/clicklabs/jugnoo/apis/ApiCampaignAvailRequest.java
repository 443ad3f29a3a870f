/*
 * Asks the server to avail a map campaign at a location and shows a loading dialog until it
 * answers. A complete flag first calls onShowCampaign. If the answer has an image, the coupon and
 * image go to onShowCampaignImage; otherwise the server message is shown and closing it calls
 * onCampaignAvailed. A failed flag calls onNoCampaign with no dialog. Every other outcome shows a
 * popup whose click calls onDialogDismissed: another flag, an unreadable answer or a network
 * failure.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Avails the map campaign at a location: the campaign and its image (with the coupon it gives)
 * are shown, or the user is told there is none.
 */
public class ApiCampaignAvailRequest {

	private final String TAG = ApiCampaignAvailRequest.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiCampaignAvailRequest(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Data.userData must be set, since its token is read without a null check.
	 */
	public void availCampaign(LatLng latLng, int campaignId) {
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		params.put("campaign_id", String.valueOf(campaignId));
		RestClient.getApiService().availCampaign(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "availCampaign response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						int flag = jObj.getInt("flag");
						// The message is read once before branching, so both the no-image popup
						// and the other-flag popup use the same text.
						String message = JSONParser.getServerMessage(jObj);
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
							// This runs in both the image and the no-image case, before either of
							// them.
							callback.onShowCampaign();
							JSONObject jImage = jObj.optJSONObject("image");
							if (jImage != null) {
								// The flag passed here is always the complete ordinal. A missing
								// width or height reads as 0, and a missing coupon or url as an
								// empty string.
								callback.onShowCampaignImage(flag, jObj.optString("coupon_code", ""),
										jImage.optString("url", ""), jImage.optInt("width"), jImage.optInt("height"));
							} else {
								DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										callback.onCampaignAvailed(v);
									}
								});
							}
						} else if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
							callback.onNoCampaign();
						} else {
							// Any flag other than complete or failed ends up here.
							showDismissDialog(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error shows the same connection-lost text as a network failure.
					showDismissDialog(activity.getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "availCampaign error = " + error);
				DialogPopup.dismissLoadingDialog();
				showDismissDialog(activity.getString(R.string.connection_lost_please_try_again));
			}
		});
	}

	/**
	 * The dialog has no callback of its own until the user clicks, so onDialogDismissed runs only
	 * after the popup is closed.
	 */
	private void showDismissDialog(String message) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDialogDismissed(v);
			}
		});
	}

	public interface Callback {
		void onNoCampaign();

		void onDialogDismissed(View view);

		void onCampaignAvailed(View view);

		void onShowCampaign();

		void onShowCampaignImage(int flag, String couponCode, String imageUrl, int width, int height);
	}
}
