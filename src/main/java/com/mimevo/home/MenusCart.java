package com.mimevo.home;

import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;

/**
 * The restaurant cart of the menus and delivery-customer services. It holds one restaurant at a
 * time (a cart from another restaurant has to be cleared first) and is stored with Paper.
 */
public class MenusCart {

	private RestaurantCart restaurantCart;
	private MenusResponse.Vendor selectedVendor;

	/** The restaurant whose cart it is, or null while the cart is empty. */
	public RestaurantCart getRestaurantCart() {
		return restaurantCart;
	}

	public void setSelectedVendor(MenusResponse.Vendor vendor) {
		this.selectedVendor = vendor;
	}

	/** Puts a dish with its choices in the cart; a cart of another restaurant is replaced. */
	public void addItem(MenusResponse.Vendor vendor, Item item) {
		if (restaurantCart == null || !restaurantCart.getVendor().getRestaurantId().equals(vendor.getRestaurantId())) {
			restaurantCart = new RestaurantCart(vendor);
		}
		restaurantCart.getItems().put(item.getRestaurantItemId(), item);
	}

	/** Keeps a dish in the cart while it has units picked and takes it out when it has none. */
	public void updateItem(MenusResponse.Vendor vendor, Item item) {
		if (item.getTotalQuantity() > 0) {
			addItem(vendor, item);
		} else if (restaurantCart != null && restaurantCart.getVendor().getRestaurantId().equals(vendor.getRestaurantId())) {
			restaurantCart.getItems().remove(item.getRestaurantItemId());
			if (restaurantCart.getItems().isEmpty()) {
				restaurantCart = null;
			}
		}
	}

	/** Copies the cart's choices onto a freshly loaded menu of the same restaurant. */
	public void restoreInto(MenusResponse.Vendor vendor, Iterable<Item> menuItems) {
		if (restaurantCart == null || !restaurantCart.getVendor().getRestaurantId().equals(vendor.getRestaurantId())) {
			return;
		}
		for (Item item : menuItems) {
			Item inCart = restaurantCart.getItems().get(item.getRestaurantItemId());
			if (inCart != null) {
				item.setItemSelectedList(inCart.getItemSelectedList());
				restaurantCart.getItems().put(item.getRestaurantItemId(), item);
			}
		}
	}

	/** Makes the cart ready to be stored: dishes without units are dropped. */
	public void saveCart() {
		if (restaurantCart == null) {
			return;
		}
		java.util.Iterator<Item> it = restaurantCart.getItems().values().iterator();
		while (it.hasNext()) {
			if (it.next().getTotalQuantity() <= 0) {
				it.remove();
			}
		}
		if (restaurantCart.getItems().isEmpty()) {
			restaurantCart = null;
		}
	}
}
