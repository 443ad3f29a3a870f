/*
 * Lets the rider describe an issue and raise a support ticket, with or without a ride. The
 * intent's extras choose the prompt and the ride. A tap checks the text, shows a loading dialog
 * and posts the ticket. The server's flag then decides whether the screen closes or shows the
 * server's message.
 */
package product.clicklabs.jugnoo.support;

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
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Support for a ride: the rider describes the issue and a support ticket is raised for the ride
 * (/generate_support_ticket). "FromBad" 1 means it was opened from a bad rating. Opened with no ride
 * (no "engagement_id", as from the side menu), the screen names no ride and the ticket goes without one.
 */
public class SupportActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		// -1 marks "no ride". With FromBad not equal to 1 it picks the generic prompt, and it
		// keeps engagement_id out of the request. A FromBad of 1 takes the bad-ride prompt over
		// both ride cases.
		final int engagementId = getIntent().getIntExtra("engagement_id", -1);
		// Without this extra, the ticket is filed under the AUTO product type.
		final int productType = getIntent().getIntExtra("product_type", ProductType.AUTO.getOrdinal());
		((TextView) findViewById(R.id.tvTitle)).setText(Data.getSupportTitle());
		((TextView) findViewById(R.id.tvText)).setText(getIntent().getIntExtra("FromBad", 0) == 1
				? getString(R.string.support_bad_ride_message) : engagementId == -1 ? getString(R.string.support_message) : getString(R.string.support_ride_format, engagementId));
		final EditText etText = findViewById(R.id.etText);
		etText.setVisibility(View.VISIBLE);
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(R.string.submit);
		bAction.setOnClickListener(v -> {
			String description = etText.getText().toString().trim();
			// Text that is blank or only spaces marks the field required and sends nothing.
			if (TextUtils.isEmpty(description)) {
				etText.setError(getString(R.string.required));
				return;
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			if (engagementId != -1) {
				params.put("engagement_id", String.valueOf(engagementId));
			}
			params.put("product_type", String.valueOf(productType));
			params.put("ticket_text", description);
			DialogPopup.showLoadingDialog(this, getString(R.string.loading));
			RestClient.getApiService().generateSupportTicket(params, new retrofit.Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt settleUserDebt, Response response) {
					// The loading dialog is closed first in both success and failure.
					DialogPopup.dismissLoadingDialog();
					try {
						// The flag and message are read from the raw response bytes, not from the
						// parsed model, which the cast expects as a byte array.
						JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
						// Only ACTION_COMPLETE shows a toast and closes the screen. Any other flag
						// shows the server's message in an alert and keeps the typed text for
						// another try.
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							Utils.showToast(SupportActivity.this, JSONParser.getServerMessage(jObj));
							finish();
						} else {
							DialogPopup.alertPopup(SupportActivity.this, "", JSONParser.getServerMessage(jObj));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					DialogPopup.dismissLoadingDialog();
					// The screen stays open with its text, so the rider can submit again.
					DialogPopup.alertPopup(SupportActivity.this, "", getString(R.string.connection_lost_please_try_again));
				}
			});
		});
	}
}
