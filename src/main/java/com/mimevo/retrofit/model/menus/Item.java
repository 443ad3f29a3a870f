package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A dish of a restaurant menu; itemSelectedList holds what the user put in the cart. */
public class Item {

	@Expose
	@SerializedName("restaurant_item_id")
	private Integer restaurantItemId;
	@Expose
	@SerializedName("item_name")
	private String itemName;
	@Expose
	@SerializedName("price")
	private Double price;
	@Expose
	@SerializedName("item_selected_list")
	private List<ItemSelected> itemSelectedList = new ArrayList<>();

	public Integer getRestaurantItemId() {
		return restaurantItemId;
	}

	public String getItemName() {
		return itemName;
	}

	public Double getPrice() {
		return price == null ? 0d : price;
	}

	public List<ItemSelected> getItemSelectedList() {
		if (itemSelectedList == null) {
			itemSelectedList = new ArrayList<>();
		}
		return itemSelectedList;
	}

	public void setItemSelectedList(List<ItemSelected> itemSelectedList) {
		this.itemSelectedList = itemSelectedList;
	}

	/** Units of this dish in the cart, over all its choices. */
	public int getTotalQuantity() {
		int total = 0;
		for (ItemSelected itemSelected : getItemSelectedList()) {
			total += itemSelected.getQuantity();
		}
		return total;
	}

	/** Changes the plain (uncustomised) choice by delta units, priced at the item's price. */
	public void changeQuantity(int delta) {
		if (getItemSelectedList().isEmpty()) {
			getItemSelectedList().add(new ItemSelected(restaurantItemId, 0, 0d));
		}
		ItemSelected itemSelected = getItemSelectedList().get(0);
		int quantity = Math.max(0, itemSelected.getQuantity() + delta);
		itemSelected.setQuantity(quantity);
		itemSelected.setTotalPrice(quantity * getPrice());
		if (quantity == 0) {
			getItemSelectedList().remove(0);
		}
	}
}
