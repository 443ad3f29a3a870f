package product.clicklabs.jugnoo.rentals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Before a bike rental starts: how to take the bike, then "scan" opens the QR scanner whose result
 * the activity handles.
 */
public class InstructionDialog {

	public static Dialog show(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.rental_instructions_title);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(R.string.rental_instructions);
		Button bConfirm = dialog.findViewById(R.id.bConfirm);
		bConfirm.setText(R.string.scan_qr_code);
		bConfirm.setOnClickListener(v -> {
			dialog.dismiss();
			new IntentIntegrator(activity).initiateScan();
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}
}
