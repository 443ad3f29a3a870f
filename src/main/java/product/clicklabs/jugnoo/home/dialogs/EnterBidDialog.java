/*
 * Shows a bid dialog on the shared home layout and returns the chosen bid as text through
 * Callback.onBidValue. Both public entry points lead to the private show. The low-bid path passes
 * the minimum fare, formatted with the money decimal format, as a fixed value. The high-bid path
 * passes no fixed value and relies on the rider typing one. When editable is true the trimmed
 * typed text is used instead of the fixed value, and an empty result shows a toast and keeps the
 * dialog open.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * A bid outside the region's range: the low-bid dialog raises it to the minimum, the high-bid
 * dialog lets the rider enter a new value. The value chosen goes to the callback as text.
 */
public class EnterBidDialog {

	/**
	 * Shared instance through which callers reach the two show methods.
	 */
	public static final Companion Companion = new Companion();

	public interface Callback {
		void onBidValue(String bidValue);
	}

	public static class Companion {

		/**
		 * No title or suggestion is passed, so tvTitle stays empty and the message shows alone;
		 * with editable false, confirm sends minFare as formatted here.
		 */
		public Dialog showLowBidDialog(Activity activity, String message, String buttonText, double minFare,
									   boolean editable, Callback callback) {
			return show(activity, null, message, null, null, buttonText, editable,
					Utils.getMoneyDecimalFormat().format(minFare), callback);
		}

		public Dialog showHighBidDialog(Activity activity, String title, String message, String suggestion,
										String currencySymbol, String buttonText, boolean editable, Callback callback) {
			// No fixed value is passed, so with editable false the value read on confirm is null
			// and only the toast shows; a bid comes back only when the rider can type.
			return show(activity, title, message, suggestion, currencySymbol, buttonText, editable, null, callback);
		}

		private Dialog show(final Activity activity, String title, String message, String suggestion, String currencySymbol,
							String buttonText, boolean editable, final String value, final Callback callback) {
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_home_common);
			((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
			((TextView) dialog.findViewById(R.id.tvMessage)).setText(suggestion == null ? message : message + "\n" + suggestion);
			final EditText etValue = dialog.findViewById(R.id.etValue);
			// The edit field is made visible only when editable, and the currency symbol is used
			// as its hint.
			if (editable) {
				etValue.setVisibility(android.view.View.VISIBLE);
				etValue.setHint(currencySymbol);
			}
			Button bConfirm = dialog.findViewById(R.id.bConfirm);
			bConfirm.setText(buttonText);
			bConfirm.setOnClickListener(v -> {
				// Editable mode reads the field even when a fixed value exists, so the rider's
				// text always replaces the fixed value.
				String bidValue = editable ? etValue.getText().toString().trim() : value;
				if (TextUtils.isEmpty(bidValue)) {
					Utils.showToast(activity, activity.getString(R.string.error_bid_value));
					return;
				}
				// The dialog is closed before the callback runs, so the callback sees it already
				// dismissed.
				dialog.dismiss();
				callback.onBidValue(bidValue);
			});
			dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
			dialog.show();
			return dialog;
		}
	}
}
