/*
 * Holds the checkout choices, which Gson reads and writes under the serialized names on the
 * fields. Gson builds objects through the no-argument constructor, so a field missing from the
 * stored JSON keeps its default: -1 for payment mode and restaurant, empty strings and zeros
 * otherwise. The other constructor fills everything except restaurantId, which is set apart
 * through setRestaurantId.
 */
package com.mimevo.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the checkout keeps between visits (stored as JSON in Prefs): payment mode, the special
 * instructions and the delivery address chosen, and the restaurant they were written for.
 */
public class CheckoutSaveData {

	@Expose
	@SerializedName("payment_mode")
	private int paymentMode = -1;
	@Expose
	@SerializedName("special_instructions")
	private String specialInstructions = "";
	@Expose
	@SerializedName("address")
	private String address = "";
	@Expose
	@SerializedName("latitude")
	private double latitude;
	@Expose
	@SerializedName("longitude")
	private double longitude;
	@Expose
	@SerializedName("address_id")
	private int addressId;
	@Expose
	@SerializedName("address_type")
	private String addressType = "";
	@Expose
	@SerializedName("restaurant_id")
	private Integer restaurantId = -1;

	public CheckoutSaveData() {
	}

	public CheckoutSaveData(int paymentMode, String specialInstructions, String address, LatLng latLng, int addressId, String addressType) {
		this.paymentMode = paymentMode;
		this.specialInstructions = specialInstructions;
		this.address = address;
		// A null location leaves latitude and longitude at 0.
		if (latLng != null) {
			this.latitude = latLng.latitude;
			this.longitude = latLng.longitude;
		}
		this.addressId = addressId;
		this.addressType = addressType;
	}

	public int getPaymentMode() {
		return paymentMode;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Builds a new LatLng on each call; it is 0,0 when no location was stored.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public int getAddressId() {
		return addressId;
	}

	public Integer getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(Integer restaurantId) {
		this.restaurantId = restaurantId;
	}
}
