/*
 * Handles the Retrofit response for the rate-driver / settle-debt call, using the HomeActivity and
 * the refreshType it was built with. On success it parses the raw body as JSON, dismisses the
 * loading dialog and lets the common error handler go first. On ACTION_COMPLETE it refreshes the
 * home screen, either delayed or at once, and clears the stored feedback reasons. Any other flag,
 * a parse error or a network failure shows a connection-lost popup and hides the ETA layout.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.View;

import com.catride.customer.R;

import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Handles the settle-user-debt response. How the home screen refreshes depends on the ride-end
 * feedback view type and refreshType.
 */
class RateDriverCallback implements Callback<SettleUserDebt> {
    final HomeActivity homeActivity;
    final Activity activity;
    /**
     * A value of 1 forces an immediate refresh unless the feedback view type is the GIF type.
     */
    final int refreshType;

    RateDriverCallback(HomeActivity homeActivity, Activity activity, int refreshType) {
        this.homeActivity = homeActivity;
        this.activity = activity;
        this.refreshType = refreshType;
    }

    public void success(SettleUserDebt settleUserDebt, Response response) {
        // The raw body bytes are decoded with the platform default charset, and the typed
        // settleUserDebt argument is not read.
        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
        Log.i("Home Screen", "rateTheDriver response = " + responseStr);
        DialogPopup.dismissLoadingDialog();
        try {
            JSONObject jObj = new JSONObject(responseStr);
            int flag = jObj.getInt("flag");
            // A true result means the shared handler has dealt with the response, so nothing else
            // runs: no refresh and no popup.
            if (!SplashNewActivity.handleCommonApiErrors(this.activity, jObj)) {
                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                    // With the GIF view type, the refresh is posted on the home handler after 3000
                    // ms. With the NONE type, or when refreshType is 1, regions are cleared and
                    // refreshed at once. Any other view type with a refreshType such as 0 gets no
                    // refresh here, only the cleared reasons.
                    if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                        this.homeActivity.getHandler().postDelayed(new RateDriverRefresh(this), 3000);
                    } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal() || this.refreshType == 1) {
                        this.homeActivity.clearRegionsAndRefresh(this.refreshType);
                    }
                    try {
                        Data.autoData.getFeedbackReasons().clear();
                        // Returning here skips the connection-lost popup below, which is meant for
                        // flags other than ACTION_COMPLETE.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The ETA layout is hidden when clearing feedback reasons fails.
                        this.homeActivity.etaLayout.setVisibility(View.GONE);
                        return;
                    }
                }
                // Reached when the flag is anything other than ACTION_COMPLETE.
                DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
                this.homeActivity.etaLayout.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            // A malformed body or a missing "flag" key ends here.
            e2.printStackTrace();
            this.homeActivity.etaLayout.setVisibility(View.GONE);
            DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
        }
    }

    /**
     * On a network or HTTP error, the ETA layout is hidden, the loading dialog is dismissed and
     * the user is asked to retry.
     */
    public void failure(RetrofitError error) {
        Log.e("Home Screen", "rateTheDriver error=" + error.toString());
        this.homeActivity.etaLayout.setVisibility(View.GONE);
        DialogPopup.dismissLoadingDialog();
        DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
    }
}
