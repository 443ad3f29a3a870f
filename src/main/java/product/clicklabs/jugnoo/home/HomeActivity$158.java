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
class HomeActivity$158 implements Runnable {
    final HomeActivity this$0;
    final HashMap<String, String> val$params;

    HomeActivity$158(HomeActivity homeActivity, HashMap<String, String> params) {
        this.this$0 = homeActivity;
        this.val$params = params;
    }

    public void run() {
        try {
            Response response = RestClient.getApiService().requestRide(this.val$params);
            String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
            Log.i("Home Screen", "requestRide response = " + responseStr);
            JSONObject jObj = new JSONObject(responseStr);
            int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_FAILED.getOrdinal());
            Data.autoData.setSessionId(jObj.optString("session_id"));
            if (jObj.has("debt")) {
                this.this$0.runOnUiThread(new HomeActivity$158$5(this, jObj.getDouble("debt"), jObj.optString("currency")));
            } else if (jObj.has("bids")) {
                this.this$0.runOnUiThread(new HomeActivity$158$3(this));
            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() != flag) {
                String message = jObj.optString("error", jObj.optString("message", ""));
                if (jObj.has("request_level")) {
                    this.this$0.runOnUiThread(new HomeActivity$158$4(this, jObj.getInt("request_level"), message));
                } else if (message.length() > 0) {
                    this.this$0.runOnUiThread(new HomeActivity$158$2(this, message));
                } else {
                    this.this$0.runOnUiThread(new HomeActivity$158$1(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.this$0.runOnUiThread(new HomeActivity$158$2(this, this.this$0.getString(R.string.connection_lost_please_try_again)));
        }
    }
}
