/*
 * Uses the shared home dialog layout. The title is the charge formatted in the ride's currency,
 * and the message is either the one passed in or the default text. Each button dismisses the
 * dialog first and then calls the matching Callback method.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Warns that cancelling now costs the cancellation charge; confirm goes on to cancel.
 */
public class CancellationChargesDialog {

	private final Activity activity;
	private final Callback callback;

	public CancellationChargesDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(double charges, String message) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(activity.getString(R.string.cancellation_charges_format,
				Utils.formatCurrencyAmount(Data.autoData.getCurrency(), charges)));
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(TextUtils.isEmpty(message)
				? activity.getString(R.string.cancellation_charges_message) : message);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onConfirm();
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onCancel();
		});
		// Runs on every dismissal, including after either button and on back press, so onDismiss
		// is called in addition to onConfirm or onCancel.
		dialog.setOnDismissListener(d -> callback.onDismiss());
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onConfirm();

		void onCancel();

		void onDismiss();
	}
}
