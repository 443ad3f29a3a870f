/*
 * Lets the rider edit a note, prefilled with the note given to the constructor, with a title
 * picked by product type. Save closes the dialog and passes the trimmed text to onNoteSaved.
 * Cancel closes with no callback, so the caller keeps whatever note it had.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.ProductType;

/**
 * A note for the driver, edited before the request; save hands the text back.
 */
public class NotesDialog {

	private final Activity activity;
	private final String note;
	private final Callback callback;

	public NotesDialog(Activity activity, String note, Callback callback) {
		this.activity = activity;
		this.note = note;
		this.callback = callback;
	}

	public Dialog show(ProductType productType) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(productType == ProductType.AUTO
				? R.string.note_for_driver : R.string.note_for_order);
		final EditText etValue = dialog.findViewById(R.id.etValue);
		etValue.setVisibility(View.VISIBLE);
		etValue.setText(note);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			dialog.dismiss();
			// The text is trimmed and not checked, so an all-space note comes back as an empty
			// string.
			callback.onNoteSaved(etValue.getText().toString().trim());
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onNoteSaved(String note);
	}
}
