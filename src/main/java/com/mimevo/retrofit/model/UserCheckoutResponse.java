/*
 * Gson model of the checkout reply: a status flag and message, a currency code and currency
 * string, the subtotal, delivery charges and total amount, the offered slots and the delivery
 * address. Unlike DeliveryStore, the amount getters here pass null through, so callers must check
 * before unboxing.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** What the server answers when a cart is taken to checkout: charges, slots and the address. */
public class UserCheckoutResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("currency_code")
	private String currencyCode;
	@Expose
	@SerializedName("currency")
	private String currency;
	@Expose
	@SerializedName("sub_total")
	private Double subTotal;
	@Expose
	@SerializedName("delivery_charges")
	private Double deliveryCharges;
	@Expose
	@SerializedName("amount")
	private Double amount;
	/**
	 * Starts empty, so a reply without slots gives an empty list rather than null.
	 */
	@Expose
	@SerializedName("slots")
	private List<Slot> slots = new ArrayList<>();
	/**
	 * Null when the reply carries no address, so it must be checked before getAddressId or
	 * getAddress.
	 */
	@Expose
	@SerializedName("delivery_address")
	private DeliveryAddress deliveryAddress;

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	public Double getDeliveryCharges() {
		return deliveryCharges;
	}

	public Double getAmount() {
		return amount;
	}

	public List<Slot> getSlots() {
		return slots;
	}

	public DeliveryAddress getDeliveryAddress() {
		return deliveryAddress;
	}
}
