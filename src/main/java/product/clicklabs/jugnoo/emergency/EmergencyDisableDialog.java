/*
 * Shows a full-screen translucent dialog with a note field and sends the disable request with the
 * trimmed note when the rider confirms; cancel only closes it.
 */
package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;

/**
 * Emergency mode is still on: asks the rider to turn it off, with an optional note, on the server.
 */
public class EmergencyDisableDialog {

	private final Activity activity;

	public EmergencyDisableDialog(Activity activity) {
		this.activity = activity;
	}

	public Dialog show() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.disable_emergency_mode);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(R.string.disable_emergency_message);
		final EditText etValue = dialog.findViewById(R.id.etValue);
		etValue.setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			// The dialog closes before the request starts; an empty note is still sent as an empty
			// string.
			dialog.dismiss();
			disable(etValue.getText().toString().trim());
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}

	private void disable(final String reviewNote) {
		new ApiEmergencyDisable(activity, new ApiEmergencyDisable.Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onRetry(View view) {
				// Retry repeats the request with the same note; success, cancel and close need
				// nothing more here.
				disable(reviewNote);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onClose(View view) {
			}
		}).emergencyDisable(reviewNote);
	}
}
