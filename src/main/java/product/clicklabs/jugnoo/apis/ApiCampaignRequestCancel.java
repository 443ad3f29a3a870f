/*
 * Asks the server to cancel a campaign by its id and shows a loading dialog until it answers. A
 * complete flag calls onSuccess with no dialog. Every other outcome shows a popup, and closing
 * that popup calls onDismissed: another flag shows the server message, while an unreadable answer
 * or a network failure shows the connection-lost text.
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
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Cancels the map campaign the user has availed.
 */
public class ApiCampaignRequestCancel {

	private final String TAG = ApiCampaignRequestCancel.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiCampaignRequestCancel(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Data.userData must be set, since its token is read without a null check.
	 */
	public void cancel(int campaignId) {
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("campaign_id", String.valueOf(campaignId));
		RestClient.getApiService().cancelCampaign(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "cancelCampaign response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// When the shared handler deals with the answer, neither onSuccess nor
					// onDismissed runs.
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							callback.onSuccess();
						} else {
							// The server's own message explains why the cancel did not go through.
							showDismissDialog(JSONParser.getServerMessage(jObj));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error is reported with the same connection-lost text as a failed
					// request.
					showDismissDialog(activity.getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "cancelCampaign error = " + error);
				DialogPopup.dismissLoadingDialog();
				showDismissDialog(activity.getString(R.string.connection_lost_please_try_again));
			}
		});
	}

	/**
	 * onDismissed runs only when the user clicks the popup, not when it appears.
	 */
	private void showDismissDialog(String message) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismissed();
			}
		});
	}

	public interface Callback {
		void onDismissed();

		void onBackClicked(View view);

		void onCancelClicked(View view);

		void onSuccess();
	}
}
