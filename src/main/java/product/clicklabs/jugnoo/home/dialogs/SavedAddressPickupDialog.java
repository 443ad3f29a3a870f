/*
 * Shows a saved place's name and address and asks whether to use it as the pickup. The dialog is
 * not cancelable, so it closes only through a button. Confirm passes the same SearchResult back
 * through onConfirm, and cancel calls onCancel.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * The pickup differs from where the rider is, but a saved place is near: offers to take that
 * saved place as the pickup.
 */
public class SavedAddressPickupDialog {

	private final Activity activity;
	private final SearchResult searchResult;
	private final Callback callback;

	public SavedAddressPickupDialog(Activity activity, SearchResult searchResult, Callback callback) {
		this.activity = activity;
		this.searchResult = searchResult;
		this.callback = callback;
	}

	public Dialog show() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		// Back press and outside touches are ignored, so the caller always gets onConfirm or
		// onCancel.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.pickup_from_saved_place);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(searchResult.getName() + "\n" + searchResult.getAddress());
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onConfirm(searchResult);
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

		void onConfirm(SearchResult searchResult);
	}
}
