/*
 * Keeps at most one confirm dialog for one engagement. payTip closes any open dialog and builds a
 * new one, and updateTip rewrites the shown amount while that dialog is open. Every send path ends
 * in sendTip, which adds the access token, engagement id and amount, shows a loading popup and
 * posts to the server. On success the dialog closes and onSuccess receives the amount and the
 * server message; otherwise the server message is shown and onFailure runs. A connection failure
 * offers a retry that resends the same params.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tips the driver of a ride: payTip asks the rider to confirm the amount, then the tip is sent to
 * the server (/edit_driver_tip); a tip of 0 removes it.
 */
public class DriverTipInteractor {

	private final Activity activity;
	private final Callback callback;
	private final String engagementId;
	private Dialog dialog;
	/**
	 * Set by updateTip; until it is set, payTip uses the ride-end invoice's currency.
	 */
	private String currency;
	/** The confirm dialog's pay button; clicking it again replays the last payment. */
	public View payButton;

	public DriverTipInteractor(Activity activity, Callback callback, String engagementId) {
		this.activity = activity;
		this.callback = callback;
		this.engagementId = engagementId;
	}

	/** Keeps the tip shown in the open dialog in step with the ride's tip. */
	public void updateTip(double amount, String currency) {
		this.currency = currency;
		// Only the text of an open dialog changes. The pay button still sends the amount that
		// payTip captured.
		if (dialog != null && dialog.isShowing()) {
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(Utils.formatCurrencyAmount(currency, amount));
		}
	}

	public void payTip(final double amount, final int paymentOption) {
		dismiss();
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.tip_the_driver);
		// Paid from the ride-end screen: the ride's invoice gives the currency.
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(Utils.formatCurrencyAmount(currency != null ? currency
				: Data.autoData.getEndRideData().getCurrency(), amount));
		payButton = dialog.findViewById(R.id.bConfirm);
		payButton.setOnClickListener(v -> {
			HashMap<String, String> params = new HashMap<>();
			// -1 means no payment mode, so the server gets no payment_mode key. For example,
			// option 2 adds payment_mode "2".
			if (paymentOption != -1) {
				params.put("payment_mode", String.valueOf(paymentOption));
			}
			// Each click builds a fresh params map, so the keys from an earlier click are not
			// carried over.
			sendTip(amount, engagementId, params);
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss());
		dialog.show();
	}

	public void submitTip(double amount, String engagementId) {
		// Sends for the engagement given here rather than the constructor's one, with no dialog
		// and no payment mode.
		sendTip(amount, engagementId, new HashMap<>());
	}

	public void removeTip() {
		// Sends amount 0, which String.valueOf turns into tip_amount "0.0", for this interactor's
		// engagement.
		sendTip(0, engagementId, new HashMap<>());
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void sendTip(final double amount, final String engagementId, final HashMap<String, String> params) {
		// These three keys overwrite any same-named keys the caller put in params. String.valueOf
		// of a double gives text such as "25.0".
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("tip_amount", String.valueOf(amount));
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().editDriverTip(params, new retrofit.Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (feedCommonResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					// The confirm dialog closes only when the server reports ACTION_COMPLETE. With
					// any other flag it stays open, and its pay button can send again.
					dismiss();
					callback.onSuccess(amount, feedCommonResponse.getServerMessage());
				} else {
					DialogPopup.alertPopup(activity, "", feedCommonResponse.getServerMessage());
					callback.onFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.showErrorDialog(activity, DialogErrorType.CONNECTION_LOST, new Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View view) {
						// The retry reuses the same map, which already holds the token, id and
						// amount, so the puts just write the same values again.
						sendTip(amount, engagementId, params);
					}

					@Override
					public void negativeClick(View view) {
						// Declining the retry is reported through onFailure, the same way as a
						// server rejection.
						callback.onFailure();
					}
				});
			}
		});
	}

	public interface Callback {
		void onFailure();

		/**
		 * The second argument receives the server's message.
		 */
		void onSuccess(Double amount, String tip);
	}
}
