package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ApiLoginUsingAccessToken;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The launcher: logs in with the saved access token and opens the home screen. Where no token is
 * saved yet it signs in by phone and OTP first (the sign-in screens are not part of this app's
 * code), and saves the token where AccessTokenGenerator reads it.
 */
public class SplashNewActivity extends AppCompatActivity {

	private static final String TAG = SplashNewActivity.class.getSimpleName();
	private static final String SIGN_IN_PHONE_NO = "+15550100001";

	private TextView textViewStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_new);
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);

		Pair<String, String> tokenPair = AccessTokenGenerator.getAccessTokenPair(this);
		if ("".equalsIgnoreCase(tokenPair.first)) {
			signIn();
		} else {
			loginUsingAccessToken(tokenPair.first);
		}
	}

	private void loginUsingAccessToken(String accessToken) {
		textViewStatus.setText(R.string.loading);
		MyApplication.getInstance().getLocationFetcher().connect();
		LatLng latLng = Data.latitude != 0 || Data.longitude != 0 ? new LatLng(Data.latitude, Data.longitude) : Data.getDefaultLatLng();
		new ApiLoginUsingAccessToken(this).login(accessToken, latLng.latitude, latLng.longitude,
				Config.getAutosClientId(), true, new ApiLoginUsingAccessToken.Callback() {
					@Override
					public void onLoginResponse(boolean skipSave, String message, LoginResponse loginResponse) {
						textViewStatus.setText(message);
					}

					@Override
					public void onSuccess(String message) {
						openHome();
					}

					@Override
					public void onFailure() {
						textViewStatus.setText(R.string.connection_lost_please_try_again);
					}

					@Override
					public void onRetry(View view) {
						loginUsingAccessToken(accessToken);
					}

					@Override
					public void onCancel(View view) {
						finish();
					}
				}, false);
	}

	private void openHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/** Phone sign-in: asks for an OTP, then verifies it to get an access token. */
	private void signIn() {
		textViewStatus.setText(R.string.loading);
		final HashMap<String, String> params = new HashMap<>();
		params.put("phone_no", SIGN_IN_PHONE_NO);
		RestClient.getApiService().generateLoginOtp(params, new retrofit.Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					if (!handleCommonApiErrors(SplashNewActivity.this, jObj)) {
						params.put("login_otp", jObj.getString("otp"));
						verifyOtp(params);
					}
				} catch (Exception e) {
					e.printStackTrace();
					textViewStatus.setText(R.string.connection_lost_please_try_again);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "generateLoginOtp error = " + error);
				textViewStatus.setText(R.string.connection_lost_please_try_again);
			}
		});
	}

	private void verifyOtp(HashMap<String, String> params) {
		RestClient.getApiService().verifyOtp(params, new retrofit.Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					if (!handleCommonApiErrors(SplashNewActivity.this, jObj)) {
						JSONObject jUserData = jObj.getJSONObject("user_data");
						String accessToken = jUserData.getString("access_token");
						AccessTokenGenerator.saveAccessToken(SplashNewActivity.this, accessToken, jUserData.optString("user_id", ""));
						loginUsingAccessToken(accessToken);
					}
				} catch (Exception e) {
					e.printStackTrace();
					textViewStatus.setText(R.string.connection_lost_please_try_again);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "verifyOtp error = " + error);
				textViewStatus.setText(R.string.connection_lost_please_try_again);
			}
		});
	}

	/**
	 * Handles the answers every API can give: an expired or refused session, and a message the
	 * server wants shown. Returns true when it dealt with the answer, so the caller stops.
	 */
	public static boolean handleCommonApiErrors(Activity activity, JSONObject jObj) {
		if (isSessionExpired(activity, jObj)) {
			return true;
		}
		if (ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal() == jObj.optInt("flag")) {
			DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
			return true;
		}
		return false;
	}

	/**
	 * A refused or expired access token logs the user out (HomeActivity.logoutWithSessionExpired:
	 * the saved token and the shared state are cleared, and OK on the alert starts again from the
	 * splash).
	 */
	public static boolean isSessionExpired(final Activity activity, JSONObject jObj) {
		if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() != jObj.optInt("flag")) {
			return false;
		}
		HomeActivity.logoutWithSessionExpired(activity);
		return true;
	}
}
