/*
 * Shows a coupon code as the title and a campaign bitmap in the image view, with only the confirm
 * button. Because the callback hangs on the dismiss listener, both confirm and a back press end in
 * Callback.onDialogDismiss.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.catride.customer.R;

/**
 * The campaign the rider just got: its banner image and the coupon code it gave.
 */
public class InAppCampaignDialog {

	private final Activity activity;
	private final Callback callback;

	public InAppCampaignDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(String couponCode, Bitmap bitmap) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(couponCode);
		ImageView ivImage = dialog.findViewById(R.id.ivImage);
		ivImage.setVisibility(View.VISIBLE);
		ivImage.setImageBitmap(bitmap);
		// With cancel hidden, the only ways out are confirm and the back key.
		dialog.findViewById(R.id.bCancel).setVisibility(View.GONE);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> dialog.dismiss());
		// A dismiss listener, not a cancel listener, so the callback runs whichever way the dialog
		// closes.
		dialog.setOnDismissListener(d -> callback.onDialogDismiss());
		dialog.show();
		return dialog;
	}

	public interface Callback {
		void onDialogDismiss();
	}
}
