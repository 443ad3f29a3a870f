/*
 * Gson model of one store offered for a cart: its id and name, minimum order, delivery charge,
 * free-delivery threshold and a selection flag. The amount and flag getters turn a missing value
 * into 0, so callers can compare without null checks. vendorId and vendorName come back as sent
 * and may be null.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A store (vendor) that can deliver a fresh/grocery cart. */
public class DeliveryStore {

	@Expose
	@SerializedName("vendor_id")
	private Integer vendorId;
	@Expose
	@SerializedName("vendor_name")
	private String vendorName;
	@Expose
	@SerializedName("min_amount")
	private Double minAmount;
	@Expose
	@SerializedName("delivery_charges")
	private Double deliveryCharges;
	@Expose
	@SerializedName("free_delivery_amount")
	private Double freeDeliveryAmount;
	/**
	 * A flag held as an integer, not a boolean. It has the only setter here, so it is the one
	 * field the client changes.
	 */
	@Expose
	@SerializedName("is_selected")
	private Integer isSelected;

	public Integer getVendorId() {
		return vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public Double getMinAmount() {
		return minAmount == null ? 0d : minAmount;
	}

	public Double getDeliveryCharges() {
		return deliveryCharges == null ? 0d : deliveryCharges;
	}

	public Double getFreeDeliveryAmount() {
		return freeDeliveryAmount == null ? 0d : freeDeliveryAmount;
	}

	public Integer getIsSelected() {
		return isSelected == null ? 0 : isSelected;
	}

	public void setIsSelected(Integer isSelected) {
		this.isSelected = isSelected;
	}
}
