package product.clicklabs.jugnoo.home;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Sends the ride request (/request_ride, a blocking call) off the UI thread and posts what the
 * answer asks for back on the UI thread: the user's debt, new bids, a failure with its request
 * level and message, a plain error message, or "no driver" when the answer says nothing more.
 * The request's session id is kept (a cancel names it); an accepted request needs nothing more
 * here: the ride-status polling moves the screen on.
 */
class RequestRideTask implements Runnable {
    final HomeActivity homeActivity;
    final HashMap<String, String> params;

    RequestRideTask(HomeActivity homeActivity, HashMap<String, String> params) {
        this.homeActivity = homeActivity;
        this.params = params;
    }

    public void run() {
        try {
            Response response = RestClient.getApiService().requestRide(this.params);
            String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
            Log.i("Home Screen", "requestRide response = " + responseStr);
            JSONObject jObj = new JSONObject(responseStr);
            int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_FAILED.getOrdinal());
            Data.autoData.setSessionId(jObj.optString("session_id"));
            if (jObj.has("debt")) {
                this.homeActivity.runOnUiThread(new RequestRideDebt(this, jObj.getDouble("debt"), jObj.optString("currency")));
            } else if (jObj.has("bids")) {
                this.homeActivity.runOnUiThread(new RequestRideBids(this));
            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() != flag) {
                String message = jObj.optString("error", jObj.optString("message", ""));
                if (jObj.has("request_level")) {
                    this.homeActivity.runOnUiThread(new RequestRideFailure(this, jObj.getInt("request_level"), message));
                } else if (message.length() > 0) {
                    this.homeActivity.runOnUiThread(new RequestRideError(this, message));
                } else {
                    this.homeActivity.runOnUiThread(new RequestRideNoDriver(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.homeActivity.runOnUiThread(new RequestRideError(this, this.homeActivity.getString(R.string.connection_lost_please_try_again)));
        }
    }
}
