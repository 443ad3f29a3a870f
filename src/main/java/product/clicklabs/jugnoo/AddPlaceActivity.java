/*
 * Shows the address from the decoded extra and saves it through one ApiAddHomeWorkAddress, either
 * on Save or at once. On success the callback sends the saved result back and closes the screen.
 */
package product.clicklabs.jugnoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.gson.Gson;

import product.clicklabs.jugnoo.apis.ApiAddHomeWorkAddress;
import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * Saves a place among the user's addresses. The place comes as JSON in "address"; with
 * "direct_confirm" it is saved at once. The saved place goes back as JSON in "PLACE".
 */
public class AddPlaceActivity extends BaseFragmentActivity {

	private SearchResult searchResult;
	private ApiAddHomeWorkAddress apiAddHomeWorkAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_place);
		searchResult = new Gson().fromJson(getIntent().getStringExtra("address"), SearchResult.class);
		((TextView) findViewById(R.id.textViewAddress)).setText(searchResult.getAddress());
		findViewById(R.id.buttonSave).setOnClickListener(v -> saveAddress());
		// The check on savedInstanceState stops a rotation from sending the save a second time.
		if (savedInstanceState == null && getIntent().getBooleanExtra("direct_confirm", false)) {
			saveAddress();
		}
	}

	private void saveAddress() {
		// The API helper is made once and reused, so a retry and any later tap share the same
		// callback.
		if (apiAddHomeWorkAddress == null) {
			apiAddHomeWorkAddress = new ApiAddHomeWorkAddress(this, new ApiAddHomeWorkAddress.Callback() {
				@Override
				public void onAddressSaved(SearchResult savedResult, String latCity, boolean openMyLocation, String defAddress) {
					Intent data = new Intent();
					data.putExtra("PLACE", new Gson().toJson(savedResult, SearchResult.class));
					setResult(RESULT_OK, data);
					finish();
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onNoRetry(View view) {
				}

				@Override
				public void onRetry(View view) {
					// A retry runs the whole save again with the same searchResult; a failure or a
					// no-retry leaves the screen open as it is.
					saveAddress();
				}
			});
		}
		apiAddHomeWorkAddress.saveAddress(searchResult, true, 0, false, -1);
	}
}
