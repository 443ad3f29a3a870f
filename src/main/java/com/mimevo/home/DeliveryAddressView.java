package com.mimevo.home;

import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * The delivery address bar of a listing screen (layout layout_delivery_address_bar, included by
 * the fragment): the address, and the saved-address label (home, work, ...) when there is one.
 */
public class DeliveryAddressView {

	private final FreshActivity activity;
	public View addressLayout;
	public TextView addressText;
	public TextView labelText;

	public DeliveryAddressView(FreshActivity activity, View main) {
		this.activity = activity;
		addressLayout = main.findViewById(R.id.llDeliveryAddressBar);
		addressText = main.findViewById(R.id.tvDeliveryAddressBar);
		labelText = main.findViewById(R.id.tvDeliveryAddressLabel);
	}

	/** Empty: no saved-address label to show. Otherwise the label of the address is shown. */
	public void setEmptyState(boolean empty) {
		labelText.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (!empty) {
			labelText.setText(activity.getLastOrderId());
		}
	}
}
