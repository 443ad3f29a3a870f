/*
 * Builds and shows a full-screen translucent dialog with a title, a text and two buttons. Share
 * dismisses it, starts ShareActivity and then calls onConfirm; close dismisses it and calls
 * onDismiss.
 */
package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.catride.customer.R;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import product.clicklabs.jugnoo.promotion.ShareActivity;

/**
 * After an order or ride: invites the user to refer friends. Confirm opens the share screen; the
 * popup texts come from the server's ReferralPopupContent unless given here.
 */
public class OrderCompleteReferralDialog {

	private final Activity activity;
	private final Callback callback;
	/**
	 * Replaced on each call to show; the button listeners dismiss the dialog built by that call.
	 */
	private Dialog dialog;

	public OrderCompleteReferralDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(boolean cancelable, String title, String text, String buttonText,
					   PlaceOrderResponse.ReferralPopupContent content, int engagementId, int orderId, int productType) {
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_order_complete_referral);
		dialog.setCancelable(cancelable);
		TextView tvTitle = dialog.findViewById(R.id.tvTitle);
		TextView tvText = dialog.findViewById(R.id.tvText);
		Button bShare = dialog.findViewById(R.id.bShare);
		Button bClose = dialog.findViewById(R.id.bClose);
		// A non-empty argument wins; content is used only when the argument is empty and content
		// is non-null, e.g. title "" with content shows the content's title, while title null and
		// no content sets null.
		tvTitle.setText(!TextUtils.isEmpty(title) || content == null ? title : content.getTitle());
		tvText.setText(!TextUtils.isEmpty(text) || content == null ? text : content.getText());
		String button = !TextUtils.isEmpty(buttonText) || content == null ? buttonText : content.getButtonText();
		// Without any button text the layout's own label stays.
		if (!TextUtils.isEmpty(button)) {
			bShare.setText(button);
		}
		bShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, ShareActivity.class));
				callback.onConfirm();
			}
		});
		bClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onDismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onDismiss();

		void onConfirm();
	}
}
