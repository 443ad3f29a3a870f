/*
 * Shows the selected region's name and its base-fare text on the shared home layout. The fare
 * structure comes from the region when it has one, otherwise from the global auto data. Confirm
 * only dismisses, while the cancel button or a back press cancels and so reaches
 * Callback.onCancelled.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * The fare details of the selected region: its name and base fare.
 */
public class FareDetailsDialog {

	private final Activity activity;
	private final Callback callback;

	public FareDetailsDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		Region region = Data.autoData.getRegionSelected();
		// A region without its own fare structure falls back to the app-wide one; if both are null
		// the message is left empty.
		FareStructure fareStructure = region.getFareStructure() != null ? region.getFareStructure() : Data.autoData.getFareStructure();
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(region.getRegionName());
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(fareStructure != null ? fareStructure.getDisplayBaseFare(activity) : "");
		// dismiss does not fire the cancel listener, so confirm never calls onCancelled.
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> dialog.dismiss());
		// cancel runs the cancel listener and then dismisses, which routes this button to
		// onCancelled.
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.cancel());
		dialog.setOnCancelListener(d -> callback.onCancelled());
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onCancelled();
	}
}
