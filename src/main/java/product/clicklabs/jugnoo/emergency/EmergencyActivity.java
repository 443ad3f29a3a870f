/*
 * Runs one of two emergency requests, chosen by the intent's mode extra, and closes the screen
 * when the server reports success. onCreate reads the engagement id, the driver id and the mode,
 * then sets the title, text and button for that mode; the phone-number field shows only for
 * sending the ride status. A button click builds the request parameters and passes the call a
 * callback from callback(activate). That callback shows the loading dialog, reads the response
 * flag and, on success in activate mode, stores 1 under sp_emergency_mode_enabled.
 */
package product.clicklabs.jugnoo.emergency;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Emergency during a ride: EMERGENCY_ACTIVATE sends the alert with the rider's location and turns
 * emergency mode on; SEND_RIDE_STATUS sends the ride's status to the phone numbers entered.
 */
public class EmergencyActivity extends AppCompatActivity {

	public enum EmergencyActivityMode {
		EMERGENCY_ACTIVATE(0), SEND_RIDE_STATUS(1);

		private final int ordinal;

		EmergencyActivityMode(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}

	/**
	 * Copied from the intent extras in onCreate; either may be null when the caller leaves it out.
	 */
	private String engagementId, driverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		engagementId = getIntent().getStringExtra("engagement_id");
		driverId = getIntent().getStringExtra("driver_id");
		// A missing extra counts as EMERGENCY_ACTIVATE, and every value but its ordinal 0 selects
		// the ride-status mode, so mode 1 and an unknown 7 behave alike.
		final boolean activate = getIntent().getIntExtra("emergency_activity_mode", EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal())
				== EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal();
		final EditText etText = findViewById(R.id.etText);
		((TextView) findViewById(R.id.tvTitle)).setText(activate ? R.string.emergency : R.string.send_ride_status);
		((TextView) findViewById(R.id.tvText)).setText(activate ? R.string.emergency_alert_message : R.string.send_ride_status_message);
		etText.setVisibility(activate ? View.GONE : View.VISIBLE);
		etText.setHint(R.string.phone_numbers_hint);
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(activate ? R.string.send_alert : R.string.send);
		bAction.setOnClickListener(v -> {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			params.put("engagement_id", engagementId);
			if (activate) {
				// A null driver id is sent as an empty value rather than left out of the map.
				params.put("driver_id", driverId == null ? "" : driverId);
				params.put("latitude", String.valueOf(Data.latitude));
				params.put("longitude", String.valueOf(Data.longitude));
				RestClient.getApiService().sendEmergencyAlert(params, callback(true));
			} else if (TextUtils.isEmpty(etText.getText().toString().trim())) {
				// Whitespace-only input counts as empty: the field shows the error and no request
				// goes out.
				etText.setError(getString(R.string.required));
			} else {
				params.put("phone_nos", etText.getText().toString().trim());
				RestClient.getApiService().sendEmergencyRideStatusMessage(params, callback(false));
			}
		});
	}

	private retrofit.Callback<SettleUserDebt> callback(final boolean activate) {
		// The loading dialog appears as the callback is built, which is just before the request it
		// belongs to is sent.
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		return new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// The flag and message are read from the raw response body rather than the
					// parsed model, which expects the body to be a TypedByteArray.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
						if (activate) {
							Prefs.with(EmergencyActivity.this).save("sp_emergency_mode_enabled", 1);
						}
						Utils.showToast(EmergencyActivity.this, JSONParser.getServerMessage(jObj));
						finish();
					} else {
						// Any other flag keeps the screen open behind the server's message, so the
						// button can be pressed again.
						DialogPopup.alertPopup(EmergencyActivity.this, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					// A body that is not JSON or has no flag ends here; the loading dialog is
					// already gone and the screen stays as it is.
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(EmergencyActivity.this, "", getString(R.string.connection_lost_please_try_again));
			}
		};
	}
}
