/*
 * Shows another user's request to complete a recharge, naming the sender, phone and amount. On
 * confirm it posts the access token and transfer id to the server's complete-recharge call. The
 * request values live in fields: updateValues refreshes them and, once show has built the dialog,
 * rewrites the message, so a newer request can replace the one on screen. The dialog is not
 * cancelable and closes only through cancel, which calls onCancel, or a server answer flagged
 * ACTION_COMPLETE, which calls onOk.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * A Paytm recharge that another user asked for: shows who asks and how much; OK completes the
 * recharge on the server (/complete_user_paytm_recharge).
 */
public class PaytmRechargeDialog {

	private final Activity activity;
	private final Callback callback;
	/**
	 * Current request; set by the constructor and by every updateValues call, and read again when
	 * show fills the message and when confirm sends transfer_id.
	 */
	private String transferId, senderName, phone, amount;
	/**
	 * Null until show runs; replaced on every show.
	 */
	private Dialog dialog;

	public PaytmRechargeDialog(Activity activity, String transferId, String senderName, String phone, String amount, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		updateValues(transferId, senderName, phone, amount);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void updateValues(String transferId, String senderName, String phone, String amount) {
		this.transferId = transferId;
		this.senderName = senderName;
		this.phone = phone;
		this.amount = amount;
		// Before show there is no dialog, so only the fields change and the text is written when
		// show calls back in here.
		if (dialog != null) {
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(activity.getString(R.string.paytm_recharge_message_format,
					senderName, phone, amount));
		}
	}

	/**
	 * Each call builds a new Dialog and then reuses updateValues to fill the message from the
	 * stored fields.
	 */
	public void show() {
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		// Back press and outside touches are ignored, so only the two buttons end it.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.paytm_recharge);
		updateValues(transferId, senderName, phone, amount);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> completeRecharge());
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onCancel();
		});
		dialog.show();
	}

	private void completeRecharge() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("transfer_id", transferId);
		// The loading popup stays up until either success or failure dismisses it.
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().completeUserPaytmRecharge(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// The raw response body is parsed as JSON to read the flag and message,
					// instead of the SettleUserDebt object.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// The server's message is shown for every answer, whether or not it completes
					// the recharge.
					DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
					// Any other flag leaves the recharge dialog open after the message, so the
					// rider can confirm again or cancel.
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
						dialog.dismiss();
						callback.onOk();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// A network failure keeps the dialog open and only shows a try-again message.
				DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
			}
		});
	}

	public interface Callback {
		void onOk();

		void onCancel();
	}
}
