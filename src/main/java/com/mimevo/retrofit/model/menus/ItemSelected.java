/*
 * Gson model of one cart line for a dish: its item id, quantity and total price. Quantity and
 * total price default to 0 and read back as 0 when null. totalPrice is stored, not computed;
 * Item.changeQuantity keeps it at quantity times price, so 3 units at 120.0 give 360.0.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One choice of a menu item in the cart: how many and what they cost in all. */
public class ItemSelected {

	@Expose
	@SerializedName("restaurant_item_id")
	private Integer restaurantItemId;
	@Expose
	@SerializedName("quantity")
	private Integer quantity = 0;
	@Expose
	@SerializedName("total_price")
	private Double totalPrice = 0d;

	/**
	 * Gson can build the object through this constructor, which keeps the 0 defaults for keys the
	 * JSON lacks.
	 */
	public ItemSelected() {
	}

	public ItemSelected(Integer restaurantItemId, Integer quantity, Double totalPrice) {
		this.restaurantItemId = restaurantItemId;
		this.quantity = quantity;
		this.totalPrice = totalPrice;
	}

	public Integer getRestaurantItemId() {
		return restaurantItemId;
	}

	public Integer getQuantity() {
		return quantity == null ? 0 : quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Double getTotalPrice() {
		return totalPrice == null ? 0d : totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
