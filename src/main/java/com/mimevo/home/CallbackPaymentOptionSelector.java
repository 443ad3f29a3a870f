package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a payment-mode chooser (the payment dialog, the wallet core) asks of the screen that owns
 * the chosen mode.
 */
public interface CallbackPaymentOptionSelector {

	int getSelectedPaymentOption();

	void setSelectedPaymentOption(int paymentOption);

	void onPaymentOptionSelected(PaymentOption paymentOption);

	void onPaymentRefresh(PaymentOption paymentOption);

	void refreshDrivers();

	boolean isPaymentRestricted();

	String getAmountToPrefill();

	/** Called after any click on a payment mode row; nothing more to do by default. */
	default void onPaymentModeClicked() {
	}

	/** Whether Razorpay may be offered here when the payment config enables it. */
	default boolean isRazorpayEnabled() {
		return true;
	}
}
