/*
 * Shows the server's message about the rider's documents in a text view, fetching it when the view
 * is created and again on each refresh tap.
 */
package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The rider's profile verification: the state of the documents the server holds
 * (/customer/fetch_documents); "refresh" asks again.
 */
public class ProfileVerificationFragment extends Fragment {

	private TextView tvText;

	public ProfileVerificationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_summary, container, false);
		((TextView) root.findViewById(R.id.tvTitle)).setText(R.string.profile_verification);
		tvText = root.findViewById(R.id.tvText);
		Button bAction = root.findViewById(R.id.bAction);
		bAction.setText(R.string.refresh);
		bAction.setOnClickListener(v -> fetchDocuments());
		fetchDocuments();
		return root;
	}

	private void fetchDocuments() {
		// The text reads loading until the answer arrives, so a second tap visibly restarts the
		// wait.
		tvText.setText(R.string.loading);
		HashMap<String, String> params = new HashMap<>();
		// Needs a logged-in user: Data.userData must be set.
		params.put("access_token", Data.userData.accessToken);
		RestClient.getApiService().fetchDocuments(params, new retrofit.Callback<FetchDocumentResponse>() {
			@Override
			public void success(FetchDocumentResponse fetchDocumentResponse, Response response) {
				// The answer can arrive after the fragment has left its activity; the isAdded
				// check keeps the text view from being updated then.
				if (isAdded()) {
					tvText.setText(fetchDocumentResponse.getServerMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (isAdded()) {
					// A failed call replaces the loading text with the connection message; refresh
					// is the retry.
					tvText.setText(R.string.connection_lost_please_try_again);
				}
			}
		});
	}
}
