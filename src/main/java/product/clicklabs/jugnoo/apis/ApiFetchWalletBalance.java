/*
 * Fetches the user's wallet balances and payment modes. On a complete answer it updates
 * Data.userData and the WalletCore of MyApplication, then calls onSuccess. If Data.userData is
 * null, it calls onFailure and onFinish at once without a request. showDialog controls both the
 * loading dialog and every error popup. onFinish follows every answer that reaches the server
 * callback. A network failure calls onFailure and onFinish before any retry dialog, and that
 * dialog only forwards the user's choice.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fetches the user's wallet balances and payment modes into Data.userData and the WalletCore.
 */
public class ApiFetchWalletBalance {

	private final String TAG = ApiFetchWalletBalance.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiFetchWalletBalance(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void fetchBalance(final boolean showDialog) {
		// Unlike the saved-place fetch, a missing user still ends in onFailure and onFinish, so
		// callers always hear back.
		if (Data.userData == null) {
			callback.onFailure();
			callback.onFinish();
			return;
		}
		if (showDialog) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		RestClient.getApiService().fetchWalletBalance(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "fetchWalletBalance response = " + responseStr);
				// The dismiss runs whether or not a loading dialog was shown.
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// Balances and payment modes are both updated before onSuccess, so the
							// callback sees the two together.
							Data.userData.updateWalletBalance(jObj, true);
							MyApplication.getInstance().getWalletCore().parsePaymentModes(jObj);
							callback.onSuccess();
						} else {
							if (showDialog) {
								DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
							}
							callback.onFailure();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure();
				}
				// This runs after onSuccess or onFailure, and also when the shared handler has
				// dealt with the answer and no other callback ran.
				callback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "fetchWalletBalance error = " + error);
				DialogPopup.dismissLoadingDialog();
				// Both callbacks run before the retry dialog appears, so onFinish does not wait
				// for the user's choice.
				callback.onFailure();
				callback.onFinish();
				if (showDialog) {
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
			}
		});
	}

	public interface Callback {
		void onSuccess();

		void onFailure();

		void onFinish();

		void onRetry(View view);

		void onNoRetry(View view);
	}
}
