package com.mimevo.datastructure;

/** A dish searched for from outside a restaurant: its menu opens scrolled to this dish. */
public class VendorDirectSearch {

	private int restaurantItemId;
	private String searchText;

	public VendorDirectSearch(int restaurantItemId, String searchText) {
		this.restaurantItemId = restaurantItemId;
		this.searchText = searchText;
	}

	public int getRestaurantItemId() {
		return restaurantItemId;
	}

	public String getSearchText() {
		return searchText;
	}
}
