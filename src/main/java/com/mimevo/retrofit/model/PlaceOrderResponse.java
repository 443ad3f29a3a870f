package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The server's answer to a placed order (and to a started ride, for its referral popup). */
public class PlaceOrderResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("order_id")
	private Integer orderId;
	@Expose
	@SerializedName("amount")
	private Double amount;
	@Expose
	@SerializedName("payment_info")
	private PaymentInfo paymentInfo;
	@Expose
	@SerializedName("referral_popup_content")
	private ReferralPopupContent referralPopupContent;

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public Double getAmount() {
		return amount;
	}

	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public ReferralPopupContent getReferralPopupContent() {
		return referralPopupContent;
	}

	/** The payment order made for an online payment; it is confirmed after the payment. */
	public static class PaymentInfo {
		@Expose
		@SerializedName("auth_order_id")
		private Integer authOrderId;
		@Expose
		@SerializedName("amount")
		private Double amount;

		public Integer getAuthOrderId() {
			return authOrderId;
		}

		public Double getAmount() {
			return amount;
		}
	}

	/** The "refer a friend" popup shown once after an order or ride. */
	public static class ReferralPopupContent {
		@Expose
		@SerializedName("title")
		private String title;
		@Expose
		@SerializedName("text")
		private String text;
		@Expose
		@SerializedName("button_text")
		private String buttonText;
		private int dialogShown;

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getButtonText() {
			return buttonText;
		}

		public int getDialogShown() {
			return dialogShown;
		}

		public void setDialogShown(int dialogShown) {
			this.dialogShown = dialogShown;
		}
	}
}
