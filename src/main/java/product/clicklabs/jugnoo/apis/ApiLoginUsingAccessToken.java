/*
 * Sends a saved access token with the location, client id and a fixed device type to the login
 * endpoint, then hands the outcome to Callback. On a complete flag,
 * JSONParser.parseAccessTokenLoginData reads the answer into the app's data. Unless skipSave is
 * set, the token and client id are then stored, and onLoginResponse and onSuccess follow in that
 * order. A failed flag or a parse exception shows no result and calls onFailure. A network failure
 * shows a connection-lost dialog whose buttons call onRetry or onCancel.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Logs in with a saved access token for one client (service) and fills Data from the answer.
 */
public class ApiLoginUsingAccessToken {

	private final String TAG = ApiLoginUsingAccessToken.class.getSimpleName();
	private Activity activity;

	public ApiLoginUsingAccessToken(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param showLoader shows the loading dialog while the call runs
	 * @param skipSave   leaves the saved token and the current client as they are
	 */
	public void login(final String accessToken, final double latitude, final double longitude, final String clientId,
					  final boolean showLoader, final Callback callback, final boolean skipSave) {
		// Shown only when asked for, but both network callbacks dismiss the dialog
		// unconditionally.
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("client_id", clientId);
		// Sent as a fixed value on every login.
		params.put("device_type", "0");

		RestClient.getApiService().loginUsingAccessToken(params, new retrofit.Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, "loginUsingAccessToken response = " + responseStr);
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// When the common handler takes the answer, none of the callbacks is called.
					if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						// Read first so a failed flag can show the server's message; on success it
						// is replaced by the parser's message.
						String message = JSONParser.getServerMessage(jObj);
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							message = new JSONParser().parseAccessTokenLoginData(activity, responseStr, loginResponse,
									latitude, longitude);
							// Saving runs after parseAccessTokenLoginData; the user id stored with
							// the token is read from Data.userData at that point.
							if (!skipSave) {
								AccessTokenGenerator.saveAccessToken(activity, accessToken,
										Data.userData.userId);
								Config.setClientId(activity, clientId);
							}
							// Both callbacks receive the parser's message; onLoginResponse also
							// learns whether saving was skipped.
							callback.onLoginResponse(skipSave, message, loginResponse);
							callback.onSuccess(message);
						} else {
							DialogPopup.alertPopup(activity, "", message);
							callback.onFailure();
						}
					}
				} catch (Exception e) {
					// The try covers the callbacks too, so an exception thrown in onLoginResponse
					// or onSuccess also ends in onFailure after them.
					e.printStackTrace();
					callback.onFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "loginUsingAccessToken error = " + error);
				DialogPopup.dismissLoadingDialog();
				// No failure callback is called here; the caller hears back only through the
				// dialog's two buttons.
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
		});
	}

	public interface Callback {
		void onLoginResponse(boolean skipSave, String message, LoginResponse loginResponse);

		void onSuccess(String message);

		void onFailure();

		void onRetry(View view);

		void onCancel(View view);
	}
}
