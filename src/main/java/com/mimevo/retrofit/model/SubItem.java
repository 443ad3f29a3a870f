package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product of a fresh/grocery/meals store. quantity is the count the user picked; the cart keeps
 * these same objects, so the lists and the cart show one value.
 */
public class SubItem {

	@Expose
	@SerializedName("sub_item_id")
	private Integer subItemId;
	@Expose
	@SerializedName("sub_item_name")
	private String subItemName;
	@Expose
	@SerializedName("price")
	private Double price;
	@Expose
	@SerializedName("stock")
	private Integer stock;
	@Expose
	@SerializedName("priority")
	private Integer priority;
	@Expose
	@SerializedName("quantity")
	private Integer quantity = 0;

	public Integer getSubItemId() {
		return subItemId;
	}

	public String getSubItemName() {
		return subItemName;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getStock() {
		return stock == null ? 0 : stock;
	}

	public Integer getPriority() {
		return priority == null ? 0 : priority;
	}

	public Integer getQuantity() {
		return quantity == null ? 0 : quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
