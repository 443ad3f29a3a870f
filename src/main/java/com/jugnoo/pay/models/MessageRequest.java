package com.jugnoo.pay.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The result a Pay (UPI PIN) screen hands back for a payment: status, transaction and amount. */
public class MessageRequest {

	@Expose
	@SerializedName("status")
	private String status;
	@Expose
	@SerializedName("order_id")
	private Integer orderId;
	@Expose
	@SerializedName("amount")
	private Double amount;
	@Expose
	@SerializedName("message")
	private String message;

	public String getStatus() {
		return status;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public Double getAmount() {
		return amount;
	}

	public String getMessage() {
		return message;
	}
}
