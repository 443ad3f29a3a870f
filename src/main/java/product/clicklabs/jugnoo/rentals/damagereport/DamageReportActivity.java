/*
 * Shows the shared simple layout with its text field made visible. On submit it sends the trimmed
 * description, the user's access token and the current ride's engagement id as a multipart
 * request. A completed flag shows the server message as a toast and closes the screen. Any other
 * flag, or a network failure, shows an alert and keeps the screen open with the typed text, so the
 * user can send again.
 */
package product.clicklabs.jugnoo.rentals.damagereport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;
import com.mimevo.feed.models.FeedCommonResponse;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Reports damage to the rented bike of the current ride (/customer/insert_damage_report).
 */
public class DamageReportActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_simple);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.report_damage);
		((TextView) findViewById(R.id.tvText)).setText(R.string.report_damage_message);
		final EditText etText = findViewById(R.id.etText);
		// Made visible here so this screen can take the description.
		etText.setVisibility(View.VISIBLE);
		Button bAction = findViewById(R.id.bAction);
		bAction.setText(R.string.submit);
		bAction.setOnClickListener(v -> {
			// Trimming first means input made only of spaces counts as empty. It is rejected with
			// an error on the field and no request is sent.
			String description = etText.getText().toString().trim();
			if (TextUtils.isEmpty(description)) {
				etText.setError(getString(R.string.required));
			} else {
				submit(description);
			}
		});
	}

	private void submit(String description) {
		MultipartTypedOutput parts = new MultipartTypedOutput();
		// Expects Data.userData and Data.autoData to be set, since both are read here with no null
		// check.
		parts.addPart("access_token", new TypedString(Data.userData.accessToken));
		parts.addPart("engagement_id", new TypedString(Data.autoData.getEngagementId()));
		parts.addPart("description", new TypedString(description));
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().insertDamageReport(parts, new retrofit.Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (feedCommonResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					Utils.showToast(DamageReportActivity.this, feedCommonResponse.getServerMessage());
					// The screen closes only after success, so a refused report keeps its text on
					// screen.
					finish();
				} else {
					DialogPopup.alertPopup(DamageReportActivity.this, "", feedCommonResponse.getServerMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// The loading popup is dismissed before the alert in both callbacks, so the two
				// are never shown together.
				DialogPopup.alertPopup(DamageReportActivity.this, "", getString(R.string.connection_lost_please_try_again));
			}
		});
	}
}
