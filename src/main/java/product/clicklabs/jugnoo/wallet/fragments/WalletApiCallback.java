/*
 * Base callback for the wallet requests: building one shows a loading dialog, and each outcome
 * dismisses it before doing anything else. The Retrofit body model is ignored. Instead, success
 * re-reads the raw bytes as JSON, lets SplashNewActivity.handleCommonApiErrors take the response
 * first, and calls onSuccess only for the ACTION_COMPLETE flag.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.app.Activity;

import com.catride.customer.R;

import org.json.JSONObject;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Reads a wallet API answer from its raw JSON: ACTION_COMPLETE goes to onSuccess, any other flag
 * shows the server's message, a network failure the connection-lost alert.
 */
abstract class WalletApiCallback implements Callback<SettleUserDebt> {

    private final Activity activity;
    /**
     * Tag for the log lines, set to the request name by the callers here.
     */
    private final String name;

    WalletApiCallback(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
    }

    abstract void onSuccess(JSONObject jObj, String message) throws Exception;

    @Override
    public void success(SettleUserDebt settleUserDebt, Response response) {
        // The cast assumes the Retrofit client delivers the body as a TypedByteArray.
        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
        Log.i(name, "response = " + responseStr);
        DialogPopup.dismissLoadingDialog();
        // The dialog is dismissed first so it never stays up, even when the activity is closing
        // and the response is dropped.
        if (activity.isFinishing()) {
            return;
        }
        // A JSON parse error, a missing flag or an exception thrown by onSuccess all end in the
        // connection-lost alert.
        try {
            JSONObject jObj = new JSONObject(responseStr);
            if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
                    onSuccess(jObj, JSONParser.getServerMessage(jObj));
                } else {
                    DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.e(name, "error = " + error);
        DialogPopup.dismissLoadingDialog();
        if (!activity.isFinishing()) {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
        }
    }
}
