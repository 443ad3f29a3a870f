package com.mimevo.home;

import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * The "cart saved" bar over the restaurant list: which restaurant the menus cart is from and how
 * many items it holds; a tap opens that restaurant's menu.
 */
public class MenusCartSelectedLayout {

	private final FreshActivity activity;
	private final View layout;
	private final TextView textViewCartVendor;

	public MenusCartSelectedLayout(final FreshActivity activity, View layout) {
		this.activity = activity;
		this.layout = layout;
		textViewCartVendor = layout.findViewById(R.id.tvCartVendor);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RestaurantCart cart = activity.getActiveMenusCart().getRestaurantCart();
				if (cart != null) {
					activity.launchVendorSearch(cart.getVendor().getRestaurantId(), false, null, null, -1, null);
				}
			}
		});
	}

	public View getLayout() {
		return layout;
	}

	public void setLayoutVisibility(int visibility) {
		layout.setVisibility(visibility);
	}

	/** Shows the bar while the menus cart holds items, with the restaurant and the count. */
	public void checkForVisibility() {
		RestaurantCart cart = activity.getActiveMenusCart() == null ? null : activity.getActiveMenusCart().getRestaurantCart();
		if (cart != null && cart.getItemCount() > 0) {
			textViewCartVendor.setText(activity.getString(R.string.cart_saved_format, cart.getItemCount(), cart.getVendor().getName()));
			setLayoutVisibility(View.VISIBLE);
		} else {
			setLayoutVisibility(View.GONE);
		}
		activity.updateFabMargins();
	}
}
