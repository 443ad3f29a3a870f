/*
 * Asks the rider to rate the app, using a server-given title, text and button labels. Both buttons
 * set the "sp_rate_app_answered" preference. show builds nothing once that preference is set, when
 * content is null, or while a dialog is already showing. The positive button opens this package's
 * store page through a market URI.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Asks the rider to rate the app in the store, with the texts the server gave; either answer is
 * remembered so the dialog is not shown again.
 */
public class RateAppDialog {

	private final Activity activity;
	/**
	 * Kept so a second show while visible returns the open dialog.
	 */
	private Dialog dialog;

	public RateAppDialog(Activity activity) {
		this.activity = activity;
	}

	public Dialog show(RateAppDialogContent content) {
		if (content == null || Prefs.with(activity).getBoolean("sp_rate_app_answered", false)
				|| (dialog != null && dialog.isShowing())) {
			// Returns the existing field, which is null if no dialog was ever built.
			return dialog;
		}
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(content.getTitle());
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(content.getText());
		Button bConfirm = dialog.findViewById(R.id.bConfirm), bCancel = dialog.findViewById(R.id.bCancel);
		bConfirm.setText(content.getPositiveButtonText());
		bCancel.setText(content.getNegativeButtonText());
		bConfirm.setOnClickListener(v -> {
			// Both buttons set the flag, so a back press, which neither handler sees, is the only
			// close that leaves the rider to be asked again.
			Prefs.with(activity).save("sp_rate_app_answered", true);
			dialog.dismiss();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		});
		bCancel.setOnClickListener(v -> {
			Prefs.with(activity).save("sp_rate_app_answered", true);
			dialog.dismiss();
		});
		dialog.show();
		return dialog;
	}
}
