package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The address an order is delivered to, as the checkout holds it. */
public class DeliveryAddress {

	@Expose
	@SerializedName("address_id")
	private Integer addressId;
	@Expose
	@SerializedName("address")
	private String address;

	public Integer getAddressId() {
		return addressId == null ? 0 : addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
