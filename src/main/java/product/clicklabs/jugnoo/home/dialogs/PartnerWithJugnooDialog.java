/*
 * Shows a title and message with only a confirm button. The one Dialog is kept in a field, so a
 * second show while it is visible returns the open dialog instead of stacking another.
 * Callback.onDialogShown runs only after a new dialog is actually shown, so repeated calls while
 * it is visible are not counted.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * Invites the rider to partner as a driver; the callback counts each time it is shown.
 */
public class PartnerWithJugnooDialog {

	/**
	 * Last dialog built; read by show and dismiss to check whether it is still visible.
	 */
	private Dialog dialog;

	public Dialog show(Activity activity, String title, String message, Callback callback) {
		if (dialog != null && dialog.isShowing()) {
			return dialog;
		}
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
		dialog.findViewById(R.id.bCancel).setVisibility(View.GONE);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		callback.onDialogShown();
		return dialog;
	}

	/**
	 * Does nothing when no dialog was built or it is already closed.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface Callback {
		void onDialogShown();
	}
}
