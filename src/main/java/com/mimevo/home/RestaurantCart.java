package com.mimevo.home;

import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.LinkedHashMap;

/** The cart of one restaurant: its vendor and the dishes picked, by restaurant item id. */
public class RestaurantCart {

	private MenusResponse.Vendor vendor;
	private LinkedHashMap<Integer, Item> items = new LinkedHashMap<>();

	public RestaurantCart() {
	}

	public RestaurantCart(MenusResponse.Vendor vendor) {
		this.vendor = vendor;
	}

	public MenusResponse.Vendor getVendor() {
		return vendor;
	}

	public LinkedHashMap<Integer, Item> getItems() {
		return items;
	}

	/** Units in the cart, over all dishes. */
	public int getItemCount() {
		int count = 0;
		for (Item item : items.values()) {
			count += item.getTotalQuantity();
		}
		return count;
	}
}
