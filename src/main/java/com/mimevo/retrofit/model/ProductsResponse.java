package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Products of one super category of a store (fresh, grocery, meals). */
public class ProductsResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("categories")
	private List<Category> categories = new ArrayList<>();
	@Expose
	@SerializedName("delivery_stores")
	private List<DeliveryStore> deliveryStores = new ArrayList<>();

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public List<DeliveryStore> getDeliveryStores() {
		return deliveryStores;
	}

	/**
	 * Drops categories that came without sub items, and gives every sub item a count of 0 where
	 * the server sent none, so the lists and the cart can read counts without null checks.
	 */
	public void processCategories() {
		if (categories == null) {
			categories = new ArrayList<>();
		}
		for (Iterator<Category> it = categories.iterator(); it.hasNext(); ) {
			Category category = it.next();
			if (category.getSubItems() == null || category.getSubItems().isEmpty()) {
				it.remove();
				continue;
			}
			for (SubItem subItem : category.getSubItems()) {
				if (subItem.getQuantity() == null) {
					subItem.setQuantity(0);
				}
			}
		}
	}
}
