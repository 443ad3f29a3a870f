/*
 * On each create, posts the user's access token and the name of the static helpSection to the
 * server's getInformation call. The returned HTML is shown in one text view. The caller sets
 * helpSection before starting the screen. Because the field is static, its value outlives the
 * screen and is read again whenever the screen is created, including after a rotation.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.TextView;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.HelpSection;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Shows one help page, the one set in helpSection before the screen is opened, as the server
 * gives it.
 */
public class HelpParticularActivity extends BaseFragmentActivity {

	/**
	 * The field is static so the caller can set it before startActivity, and it must not be null
	 * when the screen is created because its name() is sent.
	 */
	public static HelpSection helpSection;

	private TextView textViewInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_particular);
		textViewInformation = (TextView) findViewById(R.id.textViewInformation);
		getInformation();
	}

	private void getInformation() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The section the server is asked for is the enum constant's name.
		params.put("section", helpSection.name());
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().getInformation(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// When handleCommonApiErrors returns true it has already dealt with the reply,
					// and the text view stays empty.
					if (!SplashNewActivity.handleCommonApiErrors(HelpParticularActivity.this, jObj)) {
						if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
							// On ACTION_COMPLETE the data field is rendered as HTML; any other
							// flag shows the server's message and leaves the text empty.
							textViewInformation.setText(Utils.fromHtml(jObj.getString("data")));
						} else {
							DialogPopup.alertPopup(HelpParticularActivity.this, "", JSONParser.getServerMessage(jObj));
						}
					}
				} catch (Exception e) {
					// A body that is not JSON, or that lacks flag or data, ends up here and is
					// shown as a lost connection.
					e.printStackTrace();
					DialogPopup.alertPopup(HelpParticularActivity.this, "", getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(HelpParticularActivity.this, "", getString(R.string.connection_lost_please_try_again));
			}
		});
	}
}
