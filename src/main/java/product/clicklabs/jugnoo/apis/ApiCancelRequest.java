/*
 * Cancels the ride request of the session held in Data.autoData. It is called through the static
 * Companion instance, so no object of the outer class is ever made. A complete answer shows the
 * server message only when callback.isDialogRequired() is true, then calls onSuccess. Another flag
 * shows the message and calls onFailure. An unreadable answer calls onFailure with no dialog, and
 * a network failure shows the connection-lost text and calls onFailure.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;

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
 * Cancels the ride request of the current session (while a driver is being searched for).
 */
public class ApiCancelRequest {

	/**
	 * The only entry point is this shared instance, as in
	 * ApiCancelRequest.Companion.cancelRequest(activity, callback).
	 */
	public static final Companion Companion = new Companion();

	public static final class Companion {

		private static final String TAG = "ApiCancelRequest";

		/**
		 * The activity and callback are passed on each call rather than stored, so one Companion
		 * serves every caller.
		 */
		public void cancelRequest(final Activity activity, final Callback callback) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			// The session id is read when the request is built, so the current session must
			// already be set in Data.autoData.
			params.put("session_id", Data.autoData.getSessionId());
			RestClient.getApiService().cancelTheRequest(params, new retrofit.Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt settleUserDebt, Response response) {
					String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
					Log.i(TAG, "cancelTheRequest response = " + responseStr);
					DialogPopup.dismissLoadingDialog();
					try {
						JSONObject jObj = new JSONObject(responseStr);
						if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
							String message = JSONParser.getServerMessage(jObj);
							if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
								// The dialog is shown before onSuccess runs, so whatever the
								// callback opens next comes after this popup.
								if (callback.isDialogRequired()) {
									DialogPopup.alertPopup(activity, "", message);
								}
								callback.onSuccess();
							} else {
								DialogPopup.alertPopup(activity, "", message);
								callback.onFailure();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse errors or a missing flag give onFailure with no message to the
						// user.
						callback.onFailure();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e(TAG, "cancelTheRequest error = " + error);
					DialogPopup.dismissLoadingDialog();
					DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
					callback.onFailure();
				}
			});
		}
	}

	public interface Callback {
		void onSuccess();

		void onFailure();

		/** Whether the server's message is shown after a successful cancel. */
		boolean isDialogRequired();
	}
}
