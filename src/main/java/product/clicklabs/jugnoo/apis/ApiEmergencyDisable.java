/*
 * Tells the server that emergency mode is off for the current engagement and sends the user's
 * note. Only after a complete answer is the stored flag sp_emergency_mode_enabled set to 0, and
 * then onSuccess runs. Another flag shows the server message, and closing it calls onClose. A
 * network failure shows a retry dialog whose buttons forward to onRetry or onCancel, and the
 * resend is left to the caller.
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
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Turns the emergency mode of the current ride off, with the user's note on why.
 */
public class ApiEmergencyDisable {

	private final String TAG = ApiEmergencyDisable.class.getSimpleName();
	private Activity activity;
	private Callback callback;

	public ApiEmergencyDisable(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void emergencyDisable(String reviewNote) {
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The engagement id comes from Data.autoData, so an engagement must be active when this is
		// called.
		params.put("engagement_id", Data.autoData.getEngagementId());
		// A null note is sent as an empty string.
		params.put("review_note", reviewNote == null ? "" : reviewNote);
		RestClient.getApiService().disableEmergency(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "disableEmergency response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// The local flag is cleared only once the server confirms, so a failed
							// request leaves emergency mode recorded as on.
							Prefs.with(activity).save("sp_emergency_mode_enabled", 0);
							callback.onSuccess();
						} else {
							DialogPopup.alertPopupWithListener(activity, "", JSONParser.getServerMessage(jObj),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											callback.onClose(v);
										}
									});
						}
					}
				} catch (Exception e) {
					// An unreadable answer only prints the stack trace. The loading dialog is
					// already gone and no callback runs.
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "disableEmergency error = " + error);
				DialogPopup.dismissLoadingDialog();
				// The dialog only forwards the user's choice, and this class does not resend the
				// request.
				DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST,
						new Utils.AlertCallBackWithButtonsInterface() {
							@Override
							public void positiveClick(View view) {
								callback.onRetry(view);
							}

							@Override
							public void negativeClick(View view) {
								callback.onCancel();
							}
						});
			}
		});
	}

	public interface Callback {
		void onSuccess();

		void onRetry(View view);

		void onCancel();

		void onClose(View view);
	}
}
