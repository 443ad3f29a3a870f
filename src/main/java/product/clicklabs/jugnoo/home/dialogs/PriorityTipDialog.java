/*
 * Asks the rider to accept a priority tip multiplier before requesting. show first decides whether
 * to ask at all; when there is nothing to ask, it calls onConfirmed(false) at once and returns
 * null. Otherwise a non-cancelable dialog shows the multiplier. When personalisedTip is 1 it adds
 * an edit field prefilled with the multiplier, and confirm reports whether the rider changed it.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * The region's priority tip (a fare multiplier) to accept before requesting; with a personalised
 * tip the rider may enter another value. With no tip to pay (1.0x or less, not personalised) it
 * asks nothing and goes on as confirmed.
 */
public class PriorityTipDialog {

	private final Activity activity;
	private final double priorityTipValue;
	/**
	 * Used as a flag: only the value 1 enables the editable tip.
	 */
	private final int personalisedTip;
	private final Callback callback;

	public PriorityTipDialog(Activity activity, double priorityTipValue, int personalisedTip, Callback callback) {
		this.activity = activity;
		this.priorityTipValue = priorityTipValue;
		this.personalisedTip = personalisedTip;
		this.callback = callback;
	}

	public Dialog show() {
		// For example 1.0 with personalisedTip 0 skips the dialog, 1.0 with personalisedTip 1
		// still asks, and 1.5 with personalisedTip 0 asks without the edit field.
		if (priorityTipValue <= 1.0 && personalisedTip != 1) {
			callback.onConfirmed(false);
			return null;
		}
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.priority_tip);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(activity.getString(R.string.priority_tip_format, priorityTipValue));
		final EditText etValue = dialog.findViewById(R.id.etValue);
		if (personalisedTip == 1) {
			etValue.setVisibility(View.VISIBLE);
			etValue.setText(String.valueOf(priorityTipValue));
		}
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			dialog.dismiss();
			boolean hasTipChanged = false;
			try {
				// For example a prefilled 1.5 changed to 2 gives true and an unchanged 1.5 gives
				// false; without a personalised tip the parse is skipped by short-circuit. Text
				// that is not a number throws, leaving false.
				hasTipChanged = personalisedTip == 1 && Double.parseDouble(etValue.getText().toString()) != priorityTipValue;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			callback.onConfirmed(hasTipChanged);
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onCancel();
		});
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onCancel();

		void onConfirmed(boolean hasTipChanged);
	}
}
