/*
 * Shows the signed-in user's identifier and sends a new name to the server. When the server
 * reports success, it sets the shared profileUpdated and updateMenuBar flags. If the intent
 * carries a true extra keyed by ProfileVerificationFragment's simple name, the screen also adds
 * that fragment to flContainer.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The user's profile: who is signed in, a new name to save, and, when opened for it, the
 * verification of the user's documents.
 */
public class AccountActivity extends BaseFragmentActivity {

	/** Set when the profile changed here; the home and the delivery screen each refresh their menu from it once. */
	public static boolean profileUpdated, updateMenuBar;

	private EditText editTextName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		((TextView) findViewById(R.id.textViewUserIdentifier)).setText(Data.userData.userIdentifier);
		editTextName = (EditText) findViewById(R.id.editTextName);
		findViewById(R.id.buttonSave).setOnClickListener(v -> updateUserProfile());
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it itself and adding it again would stack a second copy.
		if (savedInstanceState == null && getIntent().getBooleanExtra(ProfileVerificationFragment.class.getSimpleName(), false)) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flContainer, new ProfileVerificationFragment(), ProfileVerificationFragment.class.getName())
					.commit();
		}
	}

	private void updateUserProfile() {
		// The name is trimmed, so a name of only spaces counts as empty and is refused before any
		// request is made.
		String name = editTextName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			editTextName.setError(getString(R.string.required));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("updated_user_name", name);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		// The reply is parsed as JSON from the raw response body, not from the typed model, and
		// both callbacks dismiss the loading dialog first.
		RestClient.getApiService().updateUserProfile(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// When handleCommonApiErrors returns true it has dealt with the reply, and
					// nothing more is shown here.
					if (!SplashNewActivity.handleCommonApiErrors(AccountActivity.this, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							profileUpdated = true;
							updateMenuBar = true;
						}
						// The server's message is shown whether or not the flag was
						// ACTION_COMPLETE; only the two flags depend on it.
						DialogPopup.alertPopup(AccountActivity.this, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					// A body that is not JSON, or that has no flag, ends up here and is shown as a
					// lost connection.
					e.printStackTrace();
					DialogPopup.alertPopup(AccountActivity.this, "", getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(AccountActivity.this, "", getString(R.string.connection_lost_please_try_again));
			}
		});
	}
}
