/*
 * Wraps one Retrofit call in a connectivity check, an optional loading dialog and a shared handler
 * for the answer. execute checks the network, may add the session token to params and shows the
 * loader; call then picks the ApiService method for the ApiName and passes it a single Callback.
 * That callback parses the raw body as JSON and routes the flag to onSuccess or onError, parse
 * errors to onException and network failures to onFailure. Each boolean callback can suppress the
 * default popup or retry dialog, and onFinish ends the offline, success and failure paths alike.
 */
package com.mimevo.feed.ui.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.ApiService;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Runs one API named by ApiName: adds the session parameters, shows the loader, reads the flag
 * and message of the answer and hands the parsed answer to the APICommonCallback.
 */
public class ApiCommon<T> {

	private final String TAG = ApiCommon.class.getSimpleName();
	/**
	 * Used for dialogs, strings and the connectivity service. The Retrofit callback holds it until
	 * the answer arrives.
	 */
	private Activity activity;
	/**
	 * Both flags default to true. Their setters return this, so they can be chained before
	 * execute.
	 */
	private boolean showLoader = true;
	private boolean putDefaultParams = true;

	public ApiCommon(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This only decides whether the dialog is shown. Both callbacks dismiss it either way.
	 */
	public ApiCommon<T> showLoader(boolean showLoader) {
		this.showLoader = showLoader;
		return this;
	}

	public ApiCommon<T> putDefaultParams(boolean putDefaultParams) {
		this.putDefaultParams = putDefaultParams;
		return this;
	}

	/**
	 * params is the caller's own map and is changed in place when the token is added. The same map
	 * object is reused if the retry dialog runs execute again.
	 */
	public void execute(final HashMap<String, String> params, final ApiName apiName, final APICommonCallback<T> apiCommonCallback) {
		// When offline, no request is made. Unless onNotConnected returns true, a dialog offers to
		// run execute again with the same arguments.
		if (!isConnected()) {
			if (!apiCommonCallback.onNotConnected()) {
				retryDialog(DialogErrorType.CONNECTION_LOST, params, apiName, apiCommonCallback);
			}
			// onFinish runs even on the offline path, so the caller's cleanup happens whichever
			// branch is taken.
			apiCommonCallback.onFinish();
			return;
		}
		// With no userData the token is skipped and the params go out exactly as the caller gave
		// them.
		if (putDefaultParams && Data.userData != null) {
			params.put("access_token", Data.userData.accessToken);
		}
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		Callback<T> callback = new Callback<T>() {
			@Override
			public void success(T t, Response response) {
				// The converted T is passed on unchanged. The flag and message come from parsing
				// the raw body bytes again as JSON.
				String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
				Log.i(TAG, apiName + " response = " + responseStr);
				// The loader is dismissed before any callback or alert runs.
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// An expired session is dealt with first; every other flag goes to the caller,
					// and the message shows only where its onError leaves it.
					if (!SplashNewActivity.isSessionExpired(activity, jObj)) {
						// getInt throws a JSONException when "flag" is missing or not a number,
						// which ends in the catch below.
						int flag = jObj.getInt("flag");
						String message = JSONParser.getServerMessage(jObj);
						// Only ACTION_COMPLETE counts as success. Any other flag goes to onError
						// together with the same converted T.
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
							apiCommonCallback.onSuccess(t, message, flag);
						} else if (!apiCommonCallback.onError(t, message, flag)) {
							DialogPopup.alertPopup(activity, "", message);
						}
					}
				} catch (Exception e) {
					// This also catches exceptions thrown by the caller's own onSuccess or
					// onError, because both run inside this try.
					e.printStackTrace();
					if (!apiCommonCallback.onException(e)) {
						DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
					}
				}
				// This also runs when the session had expired and neither onSuccess nor onError
				// was called.
				apiCommonCallback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				// A RetrofitError covers network, HTTP and conversion failures, and is handed to
				// onFailure as its Exception.
				Log.e(TAG, apiName + " error = " + error);
				DialogPopup.dismissLoadingDialog();
				if (!apiCommonCallback.onFailure(error)) {
					// This is the same retry dialog as the offline path. It reruns execute with
					// the same params map, which by now may already hold the token.
					retryDialog(DialogErrorType.CONNECTION_LOST, params, apiName, apiCommonCallback);
				}
				apiCommonCallback.onFinish();
			}
		};
		// The callback is passed raw so that one Callback<T> can go to service methods declared
		// with concrete response types. T must be the type the chosen method produces.
		call(RestClient.getApiService(), params, apiName, (Callback) callback);
	}

	private void call(ApiService apiService, HashMap<String, String> params, ApiName apiName, Callback callback) {
		// Each ApiName needs a case here. Without one, no request is sent and no callback,
		// onFinish included, ever runs.
		switch (apiName) {
			case SELECT_BID:
				apiService.selectTheBid(params, callback);
				break;
			case CANCEL_BID:
				apiService.cancelTheBid(params, callback);
				break;
			case RENTALS_GET_LOCK_STATUS:
				apiService.getAppLockStatus(params, callback);
				break;
			case RENTALS_UPDATE_LOCK_STATUS:
				apiService.updateAppLockStatus(params, callback);
				break;
			case INITIATE_RIDE_END_PAYMENT:
				apiService.initiateRideEndPayment(params, callback);
				break;
			case ADD_CARD_STRIPE:
				apiService.addCardToCustomerAccount(params, callback);
				break;
			case ADD_CARD_PAYFORT:
				apiService.addNewPayfortCard(params, callback);
				break;
			case DELETE_CARD_PAYFORT:
				apiService.deletePayfortCard(params, callback);
				break;
			case ADD_CARD_PAYSTACK:
				apiService.addPaystackCard(params, callback);
				break;
			case DELETE_CARD_PAYSTACK:
				apiService.deletePaystackCard(params, callback);
				break;
			case DELETE_CARD_STRIPE:
				apiService.deleteStripeCard(params, callback);
				break;
			case SETTLE_USER_DEBT:
				apiService.settleUserDebt(params, callback);
				break;
		}
	}

	/**
	 * The positive button re-enters execute from the top, so connectivity is checked again and a
	 * new loader is shown. The negative button only closes the dialog, and onFinish has already
	 * run for the failed attempt.
	 */
	private void retryDialog(DialogErrorType errorType, final HashMap<String, String> params, final ApiName apiName,
							 final APICommonCallback<T> apiCommonCallback) {
		DialogPopup.showErrorDialog(activity, errorType, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				execute(params, apiName, apiCommonCallback);
			}

			@Override
			public void negativeClick(View view) {
			}
		});
	}

	/**
	 * Returns true only for an active network that reports itself connected. A missing
	 * ConnectivityManager counts as offline.
	 */
	private boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
