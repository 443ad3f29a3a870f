/*
 * newInstance stores the order id and product type in the arguments, and onCreateView starts the
 * history request right after finding its three text views. The asynchronous callback then fills
 * those views from the first order in the answer, or shows the server's message or a retry text.
 * Both callbacks return early once the fragment is no longer added, since getString and the views
 * need an attached fragment.
 */
package product.clicklabs.jugnoo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The status of one delivery order, as the server's order history gives it.
 */
public class OrderStatusFragment extends Fragment {

	/**
	 * Set in onCreateView before the request starts, so the callbacks always find them.
	 */
	private TextView textViewOrderStatus, textViewOrderAmount, textViewOrderAddress;

	/**
	 * Arguments are kept by the framework when the fragment is recreated, so the ids survive it.
	 */
	public static OrderStatusFragment newInstance(int orderId, int productType) {
		OrderStatusFragment fragment = new OrderStatusFragment();
		Bundle args = new Bundle();
		args.putInt("order_id", orderId);
		args.putInt("product_type", productType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_status, container, false);
		textViewOrderStatus = (TextView) rootView.findViewById(R.id.textViewOrderStatus);
		textViewOrderAmount = (TextView) rootView.findViewById(R.id.textViewOrderAmount);
		textViewOrderAddress = (TextView) rootView.findViewById(R.id.textViewOrderAddress);
		// Started on each view creation, so returning to a recreated view asks the server again.
		fetchOrderStatus();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
	}

	private void fetchOrderStatus() {
		HashMap<String, String> params = new HashMap<>();
		// Needs a logged-in user, since the token is read from Data.userData.
		params.put("access_token", Data.userData.accessToken);
		params.put("order_id", String.valueOf(getArguments().getInt("order_id")));
		params.put("product_type", String.valueOf(getArguments().getInt("product_type")));
		RestClient.getApiService().fetchAutosOrderHistory(params, new Callback<HistoryResponse>() {
			@Override
			public void success(HistoryResponse historyResponse, Response response) {
				if (!isAdded()) {
					return;
				}
				// Only the first entry is shown; an ACTION_COMPLETE answer with null or empty data
				// falls to the server message below.
				if (historyResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()
						&& historyResponse.getData() != null && !historyResponse.getData().isEmpty()) {
					HistoryResponse.Datum order = historyResponse.getData().get(0);
					textViewOrderStatus.setText(order.getOrderStatus());
					// The server's colour must be a string Color.parseColor accepts, such as
					// "#RRGGBB".
					textViewOrderStatus.setTextColor(Color.parseColor(order.getOrderStatusColor()));
					// The amount is shown with the app's default currency string.
					textViewOrderAmount.setText(Utils.formatCurrencyAmount(getString(R.string.default_currency), order.getOrderAmount()));
					textViewOrderAddress.setText(order.getOrderAddress());
				} else {
					textViewOrderStatus.setText(historyResponse.getServerMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// The retry text is shown only while the fragment is still attached.
				if (isAdded()) {
					textViewOrderStatus.setText(R.string.connection_lost_please_try_again);
				}
			}
		});
	}
}
