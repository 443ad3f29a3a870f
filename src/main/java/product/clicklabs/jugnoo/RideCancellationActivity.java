/*
 * The cancel button sends the access token, the engagement id from Data.autoData and the trimmed
 * reason, with a loading dialog up until a reply comes. The reply's raw body is parsed as JSON
 * rather than read through the typed model, and common errors are passed to
 * SplashNewActivity.handleCommonApiErrors first. On ACTION_COMPLETE the home screen's
 * appInterruptHandler is told when one is set; otherwise this screen closes itself. The static
 * instance is set in onCreate and cleared in onDestroy.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.EditText;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Cancels the ride a driver has accepted, with the user's reason. The home screen is told once
 * the server has cancelled it, and closes this screen through instance.
 */
public class RideCancellationActivity extends BaseFragmentActivity {

	/**
	 * Points to the most recently created screen, and is null once that screen is destroyed.
	 */
	public static RideCancellationActivity instance;

	private EditText editTextReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_cancellation);
		instance = this;
		editTextReason = (EditText) findViewById(R.id.editTextReason);
		findViewById(R.id.buttonCancelRide).setOnClickListener(v -> cancelRide());
	}

	@Override
	protected void onDestroy() {
		// Clearing only when it still points here keeps a newer screen reachable: if A and then B
		// are created, instance is B, and destroying A leaves it as B.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void close() {
		finish();
	}

	private void cancelRide() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", Data.autoData.getEngagementId());
		// An empty box sends an empty reason string.
		params.put("reasons", editTextReason.getText().toString().trim());
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().cancelRideByCustomer(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// The body is read again as bytes, so the parsed SettleUserDebt argument goes
					// unused.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A true result means the answer was a common error already handled, and
					// nothing more happens here.
					if (!SplashNewActivity.handleCommonApiErrors(RideCancellationActivity.this, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							if (HomeActivity.appInterruptHandler != null) {
								// Closing is left to the home screen, which reaches this screen
								// through instance.
								HomeActivity.appInterruptHandler.onCancelRide();
							} else {
								close();
							}
						} else {
							DialogPopup.alertPopup(RideCancellationActivity.this, "", JSONParser.getServerMessage(jObj));
						}
					}
				} catch (Exception e) {
					// Any parse or key error in the answer ends in the same connection message as
					// a network failure.
					e.printStackTrace();
					DialogPopup.alertPopup(RideCancellationActivity.this, "", getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(RideCancellationActivity.this, "", getString(R.string.connection_lost_please_try_again));
			}
		});
	}
}
